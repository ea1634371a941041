// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

import java.util.Set;

import lombok.Builder;

@Builder(builderMethodName = "newBuilder")
public record ServePlanSubmitRequest(String tenantId, String appId, String materialId, Set<String> scopes,
                                     Set<String> clientIds) {
}
