// Stand-in for the sign-in service's identity-access API.
package io.fennolix.domain.identityaccess;

public enum GrantType {
    CLIENT_CREDENTIALS, PASSWORD
}
