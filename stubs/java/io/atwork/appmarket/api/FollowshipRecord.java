// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

import java.util.List;

public record FollowshipRecord(String appId, String user, List<String> paths) {
}
