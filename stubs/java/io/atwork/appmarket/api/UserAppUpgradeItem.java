// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

import lombok.Builder;

@Builder(builderMethodName = "newBuilder")
public record UserAppUpgradeItem(String appId, String bundleId, String categoryId, Long lastUpdateTime) {
}
