// Stand-in for the sign-in service's user approver: password grant with scope USER, checked against
// the data file's accounts.
package io.fennolix.domain.identityaccess;

import com.fasterxml.jackson.databind.JsonNode;

import io.atwork.stub.StubData;

import java.util.List;

import javax.ws.rs.NotAuthorizedException;

public class AccountApprover implements Approver {

    record Account(String tenantId, String accountName, String password) {
    }

    private final List<Account> accounts;

    public AccountApprover(JsonNode data) {
        this.accounts = StubData.list(data, "accounts", Account.class);
    }

    @Override
    public boolean supports(ApproveRequest request) {
        return request.grantType() == GrantType.PASSWORD && request.requestScopes().contains(Scope.USER);
    }

    @Override
    public ApproveResult approve(ApproveRequest request) {
        Account account = accounts.stream()
                .filter(it -> it.accountName().equals(request.clientId()) && it.password().equals(request.clientSecret()))
                .findFirst().orElseThrow(() -> new NotAuthorizedException("Basic"));
        return ApproveResult.newBuilder()
                .tenantId(account.tenantId())
                .clientId(account.accountName())
                .deviceId(request.deviceId())
                .devicePlatform(request.devicePlatform())
                .requestScopes(request.requestScopes())
                .approvedScopes(List.of(Scope.USER))
                .build();
    }
}
