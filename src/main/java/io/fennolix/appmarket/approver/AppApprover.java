/*
 * Approves client-credentials access requests for apps by checking the client id and secret
 * through the app service. The approval copies the tenant and app id from the returned record and
 * the device details from the request, and grants only the APP scope.
 */
package io.fennolix.appmarket.approver;

import com.google.common.collect.Lists;

import io.atwork.appmarket.api.AppCredentialsVerifyRequest;
import io.atwork.appmarket.api.AppRecord;
import io.atwork.appmarket.api.AppService;
import io.fennolix.domain.identityaccess.ApproveRequest;
import io.fennolix.domain.identityaccess.ApproveResult;
import io.fennolix.domain.identityaccess.Approver;
import io.fennolix.domain.identityaccess.GrantType;
import io.fennolix.domain.identityaccess.Scope;

import org.dayatang.utils.Assert;

public class AppApprover implements Approver {

    private final AppService appService;

    public AppApprover(AppService appService) {
        Assert.notNull(appService, "appService must not be null.");
        this.appService = appService;
    }

    @Override
    public boolean supports(ApproveRequest request) {
        // Only a client-credentials grant whose requested scopes include APP is accepted; any
        // other grant type or scope set returns false.
        return request.grantType() == GrantType.CLIENT_CREDENTIALS && request.requestScopes().contains(Scope.APP);
    }

    @Override
    public ApproveResult approve(ApproveRequest request) {
        AppCredentialsVerifyRequest appRequest = new AppCredentialsVerifyRequest(request.clientId(), request.clientSecret());
        // The tenant id and client id used below come from this verified record, not from the raw
        // request.
        AppRecord appRecord = appService.credentialsVerifyAndGet(appRequest);
        return ApproveResult.newBuilder()
                .tenantId(appRecord.tenantId())
                .clientId(appRecord.id())
                .deviceId(request.deviceId())
                .devicePlatform(request.devicePlatform())
                .requestScopes(request.requestScopes())
                .approvedScopes(Lists.newArrayList(Scope.APP))
                .build();
    }

}
