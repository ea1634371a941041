/*
 * Exposes the calling app's serve plans under /app: paged listing within a time range, lookup by
 * plan id, and submission of a new plan. Every call takes the current client from ClientContext
 * and uses its clientId as the app id, and submit also passes the tenant. Unlike the mbox flow,
 * submit forwards clientIds exactly as posted, with no organisation lookup.
 */
package io.fennolix.appmarket;

import com.google.common.collect.Sets;

import io.atwork.serveplatform.api.ServePlanGetRequest;
import io.atwork.serveplatform.api.ServePlanListRequest;
import io.atwork.serveplatform.api.ServePlanQueryService;
import io.atwork.serveplatform.api.ServePlanRecord;
import io.atwork.serveplatform.api.ServePlanRecordList;
import io.atwork.serveplatform.api.ServePlanService;
import io.atwork.serveplatform.api.ServePlanSubmitRequest;
import io.fennolix.domain.identityaccess.Client;
import io.fennolix.domain.identityaccess.ClientContext;

import java.util.Collections;
import java.util.List;

import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * App消息应用
 *
 */
@Path("/app")
public class AppPlanResource {

    private ServePlanService planService;

    private ServePlanQueryService planQueryService;

    public AppPlanResource(ServePlanService planService, ServePlanQueryService planQueryService) {
        this.planService = planService;
        this.planQueryService = planQueryService;
    }

    @GET
    @Path("/plans")
    @Produces(MediaType.APPLICATION_JSON)
    public ServePlanRecordList listPlans(@BeanParam QueryForm queryForm) {
        Client client = ClientContext.get();
        // begin, end, skip and limit are primitives without @DefaultValue, so any that are absent
        // arrive as 0; an empty query gives between(0, 0) with skip 0 and limit 0.
        ServePlanListRequest request = ServePlanListRequest.newBuilder().appId(client.clientId())
                .between(queryForm.begin, queryForm.end).skip(queryForm.skip).limit(queryForm.limit)
                .build();
        return planQueryService.list(request);
    }

    /**
     * Bean parameter that gathers the query parameters of /plans into one object.
     */
    static class QueryForm {
        @QueryParam("begin") long begin;
        @QueryParam("end") long end;
        @QueryParam("skip") int skip;
        @QueryParam("limit") int limit;
    }

    @GET
    @Path("/plan/{planId}")
    @Produces(MediaType.APPLICATION_JSON)
    public ServePlanRecord getPlan(@PathParam("planId") String planId) {
        Client client = ClientContext.get();
        // The plan is looked up under the caller's app id, so an id from another app is not
        // reached through this path.
        ServePlanGetRequest request = new ServePlanGetRequest(client.clientId(), planId);
        return planQueryService.get(request);
    }

    @POST
    @Path("/plan")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ServePlanRecord submit(ServePlanDTO dto) {
        Client client = ClientContext.get();
        // scopes and clientIds are copied into HashSets, so duplicates in the posted lists are
        // dropped before submission.
        ServePlanSubmitRequest request = ServePlanSubmitRequest.newBuilder().tenantId(client.tenantId())
                .appId(client.clientId())
                .materialId(dto.meterialId).scopes(Sets.newHashSet(dto.scopes))
                .clientIds(Sets.newHashSet(dto.clientIds))
                .build();
        return planService.submit(request);
    }

    /**
     * Posted plan; scopes and clientIds default to empty lists when left out.
     */
    static class ServePlanDTO {
        String meterialId;
        List<String> scopes = Collections.emptyList();
        List<String> clientIds = Collections.emptyList();
    }
}
