/*
 * Read-only endpoints that list the calling app's rules by type and fetch one rule by id. Both
 * build a request keyed by the current client's clientId and return whatever RuleQueryService
 * yields.
 */
package io.fennolix.appmarket;

import io.atwork.serveplatform.api.RuleGetRequest;
import io.atwork.serveplatform.api.RuleListRequest;
import io.atwork.serveplatform.api.RuleQueryService;
import io.atwork.serveplatform.api.RuleRecord;
import io.atwork.serveplatform.api.RuleService;
import io.fennolix.domain.identityaccess.Client;
import io.fennolix.domain.identityaccess.ClientContext;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * App小应用
 *
 */
@Path("/app")
public class AppRuleResource {

    private RuleService ruleService;

    private RuleQueryService ruleQueryService;

    public AppRuleResource(RuleService ruleService, RuleQueryService ruleQueryService) {
    	this.ruleService = ruleService;
        this.ruleQueryService = ruleQueryService;
    }

    /** 工作手册列表 */
    @GET
    @Path("/rules")
    @Produces(MediaType.APPLICATION_JSON)
    public List<RuleRecord> listRules(@QueryParam("type") String type) {
        Client client = ClientContext.get();
        // type is passed as given and is null when the query parameter is absent.
        RuleListRequest request = new RuleListRequest(client.clientId(), type);
        return ruleQueryService.list(request);
    }

    /** 工作手册详情*/
    @GET
    @Path("/rule/{ruleId}")
    @Produces(MediaType.APPLICATION_JSON)
    public RuleRecord getRule(@PathParam("ruleId") String ruleId) {
        Client client = ClientContext.get();
        // Lookup is scoped to the caller's client id together with the rule id.
        RuleGetRequest request = new RuleGetRequest(client.clientId(), ruleId);
        return ruleQueryService.get(request);
    }


}
