/*
 * Accepts a JSON message from the calling app, stores its body as a material, and submits a serve
 * plan that delivers that material. When the message names accounts, each account is first
 * resolved through OrgQueryService into one target string per position held, formed from the
 * position path plus the account name. The material must be added before the plan is built,
 * because the plan refers to the new material's id. A deprecated /msg endpoint and /mbox share
 * this same flow.
 */
package io.fennolix.appmarket;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.collect.Sets;

import io.atwork.organization.api.EmployeeListByAccountNameRequest;
import io.atwork.organization.api.EmployeeResponse;
import io.atwork.organization.api.OrgQueryService;
import io.atwork.organization.api.exception.EmployeeNotFountException;
import io.atwork.serveplatform.api.MaterialAddRequest;
import io.atwork.serveplatform.api.MaterialRecord;
import io.atwork.serveplatform.api.MaterialService;
import io.atwork.serveplatform.api.ServePlanRecord;
import io.atwork.serveplatform.api.ServePlanService;
import io.atwork.serveplatform.api.ServePlanSubmitRequest;
import io.fennolix.domain.identityaccess.Client;
import io.fennolix.domain.identityaccess.ClientContext;
import io.atworkcommons.logging.Loggers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.dayatang.utils.Assert;

/**
 * App消息应用
 *
 */
@Path("/app")
public class AppMboxResource {

    /**
     * Shared mapper that turns msg.body into the material's body string, and that the JSON provider
     * reads and writes the REST bodies with. It reads fields of any visibility and ignores getters
     * and setters. Unknown properties are tolerated, and empty
     * beans do not fail. The snake_case strategy renames bean fields only; map keys pass through
     * unchanged.
     */
    static ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    static {
        // Turns off detection of every accessor kind, so the next line can switch fields back on
        // alone.
        OBJECT_MAPPER.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        OBJECT_MAPPER.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        OBJECT_MAPPER.configure(JsonGenerator.Feature.IGNORE_UNKNOWN, true);
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        OBJECT_MAPPER.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
        OBJECT_MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        OBJECT_MAPPER.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
    }

    private MaterialService materialService;

    private ServePlanService servePlanService;

    private OrgQueryService orgQueryService;

    /**
     * Only the two serve-platform services are null-checked; orgQueryService is used only when a
     * message lists clientIds.
     */
    public AppMboxResource(MaterialService materialService, ServePlanService servePlanService, OrgQueryService orgQueryService) {
        Assert.notNull(materialService, "materialService must not be null.");
        Assert.notNull(servePlanService, "servePlanService must not be null.");

        this.materialService = materialService;
        this.servePlanService = servePlanService;
        this.orgQueryService = orgQueryService;
    }

    @POST
    @Path("/msg")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Deprecated
    public ServePlanRecord post(AppMsg msg) throws Exception {
        // Same behaviour as /mbox; the older path only delegates.
        return postMessage(msg);
    }

    @POST
    @Path("/mbox")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ServePlanRecord postMessage(AppMsg msg) throws Exception {
        // The client supplies the tenant for the employee lookup and the app id for both the
        // material and the plan.
        Client client = ClientContext.get();

        // A set, so a target produced twice by the lookup is sent only once.
        Set<String> clientIdWithPaths = Sets.newHashSet();

        // With no clientIds the organisation lookup is skipped and the plan gets an empty
        // clientIds set.
        if (!msg.clientIds.isEmpty()) {
            //lookup the path
            List<EmployeeResponse> employeeResps = orgQueryService
                    .listEmployees(new EmployeeListByAccountNameRequest(client.tenantId(),msg.clientIds));

            // The request fails only when no employee at all comes back; account names that match
            // nobody are otherwise left out without an error.
            if (employeeResps == null || employeeResps.isEmpty()) {
                throw new EmployeeNotFountException();
            } else {
                for (EmployeeResponse resp : employeeResps) {
                    // Path and account name are joined with no separator, so path "/sales/" and
                    // account "alice" give "/sales/alice". An employee with two positions yields
                    // two targets.
                    clientIdWithPaths.addAll(
                            resp.getPositions().stream()
                            .map(record -> String.format("%s%s", record.path(), resp.getAccountName()))
                            .collect(Collectors.toList()));
                }
            }
        }

        // Jackson writes a null body as the text "null". Map keys keep their spelling, because the
        // naming strategy renames bean fields only.
        MaterialAddRequest materialRequest = MaterialAddRequest.mapType()
                .appId(client.clientId()).bodyType(msg.type).bodyString(OBJECT_MAPPER.writeValueAsString(msg.body))
                .build();

        // Nothing here removes this material if the plan submit below throws.
        MaterialRecord materialRecord = materialService.materialAdd(materialRequest);

        Loggers.me().info(getClass(), "send clientIds {}.", clientIdWithPaths);
        // Copying scopes into a HashSet drops duplicates, so scopes ["a","a","b"] become
        // {"a","b"}.
        ServePlanSubmitRequest planRequest = ServePlanSubmitRequest.newBuilder()
                .appId(client.clientId()).tenantId(client.tenantId())
                .materialId(materialRecord.id()).scopes(Sets.newHashSet(msg.scopes))
                .clientIds(Sets.newHashSet(clientIdWithPaths))
                .build();
        return servePlanService.submit(planRequest);
    }

    /**
     * Request body read field by field. scopes and clientIds default to empty lists when the JSON
     * leaves them out.
     */
    static class AppMsg {
        String type;
        Map<String, Object> body;
        List<String> scopes = Collections.emptyList();
        List<String> clientIds = Collections.emptyList();
    }

}
