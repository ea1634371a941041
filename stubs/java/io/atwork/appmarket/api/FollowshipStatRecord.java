// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

public record FollowshipStatRecord(String appId, long count) {
}
