/*
 * Serves read-only JSON endpoints under /app that let the calling client list and fetch its own
 * materials. Each request takes the current client from ClientContext, uses its clientId as the
 * app id in a request object, and passes that request to MaterialQueryService, returning the
 * result unchanged.
 */
package io.fennolix.appmarket;

import io.atwork.serveplatform.api.MaterialGetRequest;
import io.atwork.serveplatform.api.MaterialListRequest;
import io.atwork.serveplatform.api.MaterialQueryService;
import io.atwork.serveplatform.api.MaterialRecord;
import io.atwork.serveplatform.api.MaterialRecordList;
import io.atwork.serveplatform.api.MaterialService;
import io.fennolix.domain.identityaccess.Client;
import io.fennolix.domain.identityaccess.ClientContext;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.dayatang.utils.Assert;

/**
 * App消息应用
 *
 */
@Path("/app")
public class AppMaterialResource {

    private MaterialService materialService;

    private MaterialQueryService materialQueryService;

    /**
     * Both services are checked with Assert.notNull before they are stored, so a missing
     * dependency fails when the resource is built rather than on the first request.
     */
    public AppMaterialResource(MaterialService materialService, MaterialQueryService materialQueryService) {
        Assert.notNull(materialService, "materialService must not be null.");
        Assert.notNull(materialQueryService, "materialQueryService must not be null.");

        this.materialService = materialService;
        this.materialQueryService = materialQueryService;
    }

    @GET
    @Path("/materials")
    @Produces(MediaType.APPLICATION_JSON)
    public MaterialRecordList listMaterials(@QueryParam("type") String type, @QueryParam("kw") String kw,
                                 @QueryParam("skip") int skip, @QueryParam("limit") int limit) {
        Client client = ClientContext.get();
        // skip and limit are primitive ints without @DefaultValue, so JAX-RS passes 0 when they
        // are absent; type and kw arrive as null when omitted.
        MaterialListRequest request = MaterialListRequest.type(type).appId(client.clientId()).kw(kw).skip(skip).limit(limit).build();
        return materialQueryService.list(request);
    }

    @GET
    @Path("/material/{materialId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MaterialRecord getMaterial(@PathParam("materialId") String materialId) {
        Client client = ClientContext.get();
        // The app id comes from the authenticated client, not from the URL, so only a material
        // inside the caller's own app can be looked up by this id.
        MaterialGetRequest request = new MaterialGetRequest(client.clientId(), materialId);
        return materialQueryService.get(request);
    }

}
