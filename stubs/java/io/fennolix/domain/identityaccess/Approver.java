// Stand-in for the sign-in service's identity-access API.
package io.fennolix.domain.identityaccess;

public interface Approver {
    boolean supports(ApproveRequest request);

    ApproveResult approve(ApproveRequest request);
}
