// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

import lombok.Builder;

@Builder(builderMethodName = "newBuilder")
public record CategoryListRequest(String tenantId, String kw, int skip, int limit) {
}
