/*
 * Serves a user's view of the app market: listing apps, checking which installed apps have
 * upgrades, and fetching a single app. Each endpoint takes tenant and client IDs from
 * ClientContext and first resolves the client's scopes, which are the paths of the employee's
 * parent organizations. Those scopes are passed with each request to AppQueryService. Listing
 * parameters are bound into UserAppListForm, and the upgrade check reads a JSON body of installed
 * apps with their modification times. A failure while resolving scopes is logged and replaced by
 * an empty scope list, so the app query still runs.
 */
package io.fennolix.appmarket;

import io.atwork.appmarket.api.AppQueryService;
import io.atwork.appmarket.api.UserAppGetRequest;
import io.atwork.appmarket.api.UserAppInterestListRequest;
import io.atwork.appmarket.api.UserAppListRequest;
import io.atwork.appmarket.api.UserAppRecord;
import io.atwork.appmarket.api.UserAppUpgradeItem;
import io.atwork.appmarket.api.UserAppUpgradeListRequest;
import io.atwork.appmarket.api.UserAppUpgradeRecordList;
import io.atwork.organization.api.EmployeeGetByAccountNameRequest;
import io.atwork.organization.api.EmployeeParentOrgsListRequest;
import io.atwork.organization.api.EmployeeResponse;
import io.atwork.organization.api.OrgListRequest;
import io.atwork.organization.api.OrgQueryService;
import io.atwork.organization.api.OrganizationNode;
import io.atwork.organization.api.PositionRecord;
import io.fennolix.domain.identityaccess.Client;
import io.fennolix.domain.identityaccess.ClientContext;
import io.atworkcommons.logging.Loggers;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

@Path("/user")
public class UserAppResource {

    private AppQueryService appQueryService;
    private OrgQueryService orgQueryService;

    public UserAppResource(AppQueryService appQueryService, OrgQueryService orgQueryService) {
        this.appQueryService = appQueryService;
        this.orgQueryService = orgQueryService;
    }

    @GET
    @Path("/{username}/apps")
    @Produces(MediaType.APPLICATION_JSON)
    public List<UserAppRecord> listApps(@PathParam("username") String username,
                                        @BeanParam UserAppListForm form) {
        Client client = ClientContext.get();
        List<String> scopes = getUserAppScopes(client);
        // source defaults to MARKET and is upper-cased, so "interesting" selects the interest
        // list; any other value, MARKET included, falls to the full user list.
        switch (StringUtils.upperCase(form.source)) {
            case UserAppListForm.INTEREST_SOURCE :
                return doInterestAppList(client, scopes, form);
            default:
                return doUserAppList(client, scopes, form);
        }
    }

    private List<UserAppRecord> doInterestAppList(Client client, List<String> scopes, UserAppListForm form) {
        // Only tenant and platforms go into the interest query; the form's category, type, keyword
        // and paging fields are not sent on this path.
        UserAppInterestListRequest request = new UserAppInterestListRequest(client.tenantId(), form.platforms);
        return appQueryService.interestList(client.clientId(), scopes, request);
    }

    private List<UserAppRecord> doUserAppList(Client client, List<String> scopes,
                                              UserAppListForm form) {
        // Every form field is passed through unchanged; skip and limit arrive as 0 and 100 when
        // the query omits them.
        UserAppListRequest request = UserAppListRequest.newBuilder()
                .tenantId(client.tenantId())
                .platforms(form.platforms)
                .categoryId(form.categoryId)
                .type(form.type)
                .kw(form.kw)
                .skip(form.skip)
                .limit(form.limit)
                .build();
        return appQueryService.userList(client.clientId(), scopes, request);
    }

    /**
     * Binds the listing query parameters; platforms is passed on as the raw query string without
     * being split here.
     */
    public static class UserAppListForm {
        static final String MARKET_SOURCE = "MARKET";
        static final String INTEREST_SOURCE = "INTERESTING";

        @DefaultValue(MARKET_SOURCE)
        @QueryParam("source")
        String source;

        @QueryParam("platforms")
        String platforms;

        @QueryParam("category_id")
        String categoryId;

        @QueryParam("type")
        String type;

        @QueryParam("kw")
        String kw;

        @DefaultValue("0")
        @QueryParam("skip")
        int skip;

        @DefaultValue("100")
        @QueryParam("limit")
        int limit;
    }

    /**
     * Asks the organization service for the employee's parent orgs and maps each one to its path
     * string.
     */
    private List<String> getUserAppScopes(Client client) {
        try {
            EmployeeParentOrgsListRequest request =
                    new EmployeeParentOrgsListRequest(client.tenantId(), client.clientId());
            List<OrganizationNode> orgs = orgQueryService.allOrgs(request);
            return orgs.stream().map(OrganizationNode::getPath).collect(Collectors.toList());
        } catch (Exception e) {
            Loggers.me().error(getClass(), "get user app scopes occurs error.", e);
            return Collections.emptyList();
        }
    }

    @POST
    @Path("/{username}/apps/upgrade-list")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public UserAppUpgradeRecordList upgradeList(@PathParam("username") String username,
                                                UserAppList appList) {
        Client client = ClientContext.get();
        List<String> scopes = getUserAppScopes(client);
        // Each submitted app becomes one upgrade item, with its appModifyTime sent as the last
        // update time; a body without apps sends an empty item list.
        List<UserAppUpgradeItem> items = appList.apps().stream()
                .map(it -> UserAppUpgradeItem.newBuilder()
                        .appId(it.appId)
                        .bundleId(it.bundleId)
                        .categoryId(it.categoryId)
                        .lastUpdateTime(it.appModifyTime)
                        .build()
                ).collect(Collectors.toList());
        return appQueryService.upgradeList(client.clientId(), scopes,
                new UserAppUpgradeListRequest(client.tenantId(), appList.platforms, items));
    }

    /**
     * Builds one path per org the employee holds a position in, with the client ID appended
     * directly and no separator, so path "/a/b/" and client "u1" give "/a/b/u1".
     */
    private List<String> basePath(Client client) {
        EmployeeResponse emp = orgQueryService.getEmployee(new EmployeeGetByAccountNameRequest(client.tenantId(), client.clientId()));
        List<Long> orgIds = emp.getPositions().stream().map(PositionRecord::getOrgId).collect(Collectors.toList());
        List<OrganizationNode> orgs = orgQueryService.allOrgs(new OrgListRequest(client.tenantId(), orgIds));
        return orgs.stream().map(o -> o.getPath() + client.clientId()).collect(Collectors.toList());
    }

    public static class UserAppList {
        String platforms;
        List<UserAppItem> apps;

        /**
         * Returns an empty list when the body has no apps field, so the stream in upgradeList
         * never runs over null.
         */
        List<UserAppItem> apps() {
            return null == apps ? Collections.emptyList() : apps;
        }
    }

    /**
     * One installed app as reported in the request body; appModifyTime is a boxed Long and can be
     * null when the field is absent.
     */
    public static class UserAppItem {
        String appId;
        String bundleId;
        String categoryId;
        Long appModifyTime;
    }

    @GET
    @Path("/{username}/app/{appId}")
    @Produces(MediaType.APPLICATION_JSON)
    public UserAppRecord getApp(@PathParam("username") String username,
                                @PathParam("appId") String appId,
                                @QueryParam("platform") String platform) {
        Client client = ClientContext.get();
        // platform comes straight from the query string and is null when omitted; scopes are
        // resolved for every call, as in the list endpoints.
        UserAppGetRequest request = new UserAppGetRequest(appId, platform);
        return appQueryService.userGet(client.clientId(), getUserAppScopes(client), request);
    }
}
