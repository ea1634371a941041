// Stand-in for the sign-in service's identity-access API.
package io.fennolix.domain.identityaccess;

import java.util.List;

public record ApproveRequest(GrantType grantType, List<Scope> requestScopes, String clientId, String clientSecret,
                             String deviceId, String devicePlatform) {
}
