// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

import java.util.List;

public record FollowshipAddRequest(String appId, List<String> paths, String user) {
}
