// Stand-in for the sign-in service: signs each request in through the first approver that supports
// it, and sets ClientContext from the approved tenant and client id.
package io.fennolix.domain.identityaccess;

import com.google.common.base.Enums;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;

/**
 * Reads HTTP Basic "clientId:clientSecret", the grant type from the X-Grant-Type header and the
 * comma-separated scopes from X-Scope (names as in GrantType and Scope, any case), and a device
 * from X-Device-Id and X-Device-Platform. No approver, or refused credentials: 401.
 */
public class SignInFilter implements ContainerRequestFilter {

    private static final String BASIC = "Basic ";

    private final List<Approver> approvers;

    public SignInFilter(List<Approver> approvers) {
        this.approvers = approvers;
    }

    @Override
    public void filter(ContainerRequestContext context) {
        String authorization = Strings.nullToEmpty(context.getHeaderString(HttpHeaders.AUTHORIZATION));
        if (!authorization.startsWith(BASIC)) {
            throw new NotAuthorizedException("Basic");
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(BASIC.length())),
                StandardCharsets.UTF_8).split(":", 2);
        GrantType grantType = Enums.getIfPresent(GrantType.class,
                Strings.nullToEmpty(context.getHeaderString("X-Grant-Type")).toUpperCase()).orNull();
        List<Scope> scopes = Splitter.on(',').trimResults().omitEmptyStrings()
                .splitToStream(Strings.nullToEmpty(context.getHeaderString("X-Scope")).toUpperCase())
                .map(name -> Enums.getIfPresent(Scope.class, name).orNull())
                .collect(Collectors.toList());
        ApproveRequest request = new ApproveRequest(grantType, scopes, credentials[0],
                credentials.length > 1 ? credentials[1] : "",
                context.getHeaderString("X-Device-Id"), context.getHeaderString("X-Device-Platform"));
        Approver approver = approvers.stream().filter(candidate -> candidate.supports(request))
                .findFirst().orElseThrow(() -> new NotAuthorizedException("Basic"));
        ApproveResult result = approver.approve(request);
        ClientContext.set(new Client(result.tenantId(), result.clientId()));
    }
}
