/*
 * Returns the menus of one serve-platform app, looked up by the current client's tenant ID and the
 * app ID from the path.
 */
package io.fennolix.appmarket;

import io.atwork.serveplatform.api.ServeAppGetRequest;
import io.atwork.serveplatform.api.ServeAppQueryService;
import io.atwork.serveplatform.api.ServeAppRecord;
import io.atwork.serveplatform.api.ServeMenuRecord;
import io.fennolix.domain.identityaccess.Client;
import io.fennolix.domain.identityaccess.ClientContext;

import java.util.Collections;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/user")
public class UserAppMenuResource {
    private ServeAppQueryService serveAppQueryService;

    public UserAppMenuResource(ServeAppQueryService serveAppQueryService) {
        this.serveAppQueryService = serveAppQueryService;
    }

    @GET
    @Path("/{username}/app/{appId}/menus")
    @Produces(MediaType.APPLICATION_JSON)
    public List<ServeMenuRecord> listAppMenus(@PathParam("username") String username,
                                            @PathParam("appId") String appId) {
        Client client = ClientContext.get();
        ServeAppRecord record = serveAppQueryService.get(new ServeAppGetRequest(client.tenantId(),
                appId));
        // An app that get does not find yields an empty list rather than null, so a missing app
        // produces an empty JSON array.
        return null == record ? Collections.emptyList() : record.menus();
    }
}
