/*
 * Exposes a user's app followships over HTTP: a GET returns follow statistics for a
 * comma-separated list of app IDs, and a POST subscribes or unsubscribes the current client to a
 * list of apps. Subscribing first resolves the client's organization paths from the organization
 * service. It then records one followship per app with those paths, looks the apps up in the serve
 * platform, and submits a subscribed task for each record returned. Unsubscribing deletes one
 * followship per app by client ID. Tenant and client IDs come from ClientContext.
 */
package io.fennolix.appmarket;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import io.atwork.appmarket.api.FollowshipAddRequest;
import io.atwork.appmarket.api.FollowshipDeleteRequest;
import io.atwork.appmarket.api.FollowshipQueryService;
import io.atwork.appmarket.api.FollowshipService;
import io.atwork.appmarket.api.FollowshipStatMultiRequest;
import io.atwork.appmarket.api.FollowshipStatRecord;
import io.atwork.organization.api.EmployeeGetByAccountNameRequest;
import io.atwork.organization.api.EmployeeResponse;
import io.atwork.organization.api.OrgListRequest;
import io.atwork.organization.api.OrgQueryService;
import io.atwork.organization.api.OrganizationNode;
import io.atwork.organization.api.PositionRecord;
import io.atwork.serveplatform.api.ServeAppMultiGetRequest;
import io.atwork.serveplatform.api.ServeAppQueryService;
import io.atwork.serveplatform.api.ServeAppRecord;
import io.atwork.serveplatform.schdcenter.SubscribedTask;
import io.fennolix.domain.identityaccess.Client;
import io.fennolix.domain.identityaccess.ClientContext;
import io.atworkplatform.schdcenter.api.TaskService;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

@Path("/user")
public class UserAppFollowshipResource {
    /**
     * Operation names are matched against FollowshipOps.ops(), which upper-cases the request
     * value, so "subscribe" or "Subscribe" match too.
     */
    public static final String SUBSCRIBE_OPS = "SUBSCRIBE";
    public static final String UNSUBSCRIBE_OPS = "UNSUBSCRIBE";

    private FollowshipService followshipService;
    private FollowshipQueryService followshipQueryService;
    private ServeAppQueryService serveAppQueryService;
    private TaskService taskService;
    private OrgQueryService orgQueryService;

    public UserAppFollowshipResource(FollowshipService followshipService,
                                     FollowshipQueryService followshipQueryService,
                                     ServeAppQueryService serveAppQueryService,
                                     TaskService taskService,
                                     OrgQueryService orgQueryService) {
        this.followshipService = followshipService;
        this.followshipQueryService = followshipQueryService;
        this.serveAppQueryService = serveAppQueryService;
        this.taskService = taskService;
        this.orgQueryService = orgQueryService;
    }

    @GET
    @Path("/{username}/apps/followship")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public List<FollowshipStatRecord> statFollowships(@PathParam("username") String username,
                                                      @QueryParam("ids") String appIds) {
        // A null ids parameter becomes an empty string and so an empty list; blanks around IDs are
        // trimmed and empty entries dropped, so " a, ,b" yields [a, b].
        List<String> appIdList = Splitter.on(",")
                .trimResults()
                .omitEmptyStrings()
                .splitToList(Strings.nullToEmpty(appIds));
        FollowshipStatMultiRequest request = new FollowshipStatMultiRequest(appIdList);
        return followshipQueryService.stat(request);
    }

    @POST
    @Path("/{username}/apps/followship")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public void appsOps(@PathParam("username") String username,
                        FollowshipOps followshipOps) {
        Client client = ClientContext.get();
        // An unknown operation falls to the default branch and the request does nothing; a null
        // ops is turned into "" before the switch, so it reaches that branch instead of throwing.
        switch (followshipOps.ops()) {
            case SUBSCRIBE_OPS:
                doSubscribe(client, followshipOps.appIds());
                break;
            case UNSUBSCRIBE_OPS:
                doUnsubscribe(client, followshipOps.appIds());
                break;
            default:
                break;
        }
    }

    /**
     * 根据用户id、组织id、应用id添加一个应用订阅，并为每个订阅的应用提交订阅任务
     */
    private void doSubscribe(Client client, List<String> appIds) {
        // Org paths are looked up once and shared by every followship added below; if the lookup
        // throws, no subscription is recorded.
        List<String> paths = orgPaths(client);
        // Followships are recorded one app at a time; an exception from subscribe stops the loop
        // and skips task submission for every app.
        appIds.stream().forEach(appId -> {
            FollowshipAddRequest request = new FollowshipAddRequest(appId, paths, client.clientId());
            followshipService.subscribe(request);
        });

        // Tasks are submitted only for apps that multiGet returns for the client's tenant, so an
        // app ID with no record gets a followship but no task.
        ServeAppMultiGetRequest request = new ServeAppMultiGetRequest(client.tenantId(), appIds);
        List<ServeAppRecord> records = serveAppQueryService.multiGet(request);
        records.stream().forEach(it ->
                taskService.submit(new SubscribedTask(client.tenantId(), it.id(), client.clientId())));
    }

    /**
     * 根据租户ID，用户ID、组织ID获取组织路径
     */
    private List<String> orgPaths(Client client) {
        EmployeeResponse emp = orgQueryService.getEmployee(new EmployeeGetByAccountNameRequest(client.tenantId(), client.clientId()));
        // Each position contributes its org ID, so an employee with two positions sends two IDs to
        // the org lookup.
        List<Long> orgIds = emp.getPositions().stream().map(PositionRecord::getOrgId).collect(Collectors.toList());
        List<OrganizationNode> orgs = orgQueryService.allOrgs(new OrgListRequest(client.tenantId(), orgIds));
        return orgs.stream().map(OrganizationNode::getPath).collect(Collectors.toList());
    }

    private void doUnsubscribe(Client client, List<String> appIds) {
        appIds.stream().forEach(appId -> {
            FollowshipDeleteRequest request = new FollowshipDeleteRequest(appId, client.clientId());
            followshipService.unsubscribe(request);
        });
    }

    /**
     * Request body for the POST; the accessors normalize absent fields, so ops() returns an
     * upper-cased string, "" when missing, and appIds() returns an empty list instead of null.
     */
    public static class FollowshipOps {
        String ops;
        List<String> appIds;

        String ops() {
            return StringUtils.upperCase(Strings.nullToEmpty(ops));
        }

        List<String> appIds() {
            return null == appIds ? Collections.emptyList() : appIds;
        }
    }
}
