// Stand-in for the sign-in service's identity-access API.
package io.fennolix.domain.identityaccess;

import java.util.List;

import lombok.Builder;

@Builder(builderMethodName = "newBuilder")
public record ApproveResult(String tenantId, String clientId, String deviceId, String devicePlatform,
                            List<Scope> requestScopes, List<Scope> approvedScopes) {
}
