// Stand-in for the sign-in service's identity-access API.
package io.fennolix.domain.identityaccess;

public record Client(String tenantId, String clientId) {
}
