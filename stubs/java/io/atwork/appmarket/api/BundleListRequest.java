// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

import lombok.Builder;

@Builder(builderMethodName = "newBuilder")
public record BundleListRequest(String appId, String platforms, int skip, int limit) {
}
