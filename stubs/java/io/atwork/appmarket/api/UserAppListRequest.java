// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

import lombok.Builder;

@Builder(builderMethodName = "newBuilder")
public record UserAppListRequest(String tenantId, String platforms, String categoryId, String type, String kw,
                                 int skip, int limit) {
}
