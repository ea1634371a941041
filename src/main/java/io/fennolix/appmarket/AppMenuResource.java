/*
 * Lets the calling app read and replace the menu tree of its own small app, keyed by the client's
 * tenant and client id. A read returns the stored menus, or an empty list when no app record
 * exists. A reset turns the posted DTO tree into ServeMenuRecords, recursing through children and
 * numbering siblings by their position, and sends the whole tree in one reset request.
 */
package io.fennolix.appmarket;

import com.google.common.collect.Lists;

import io.atwork.serveplatform.api.ServeAppGetRequest;
import io.atwork.serveplatform.api.ServeAppQueryService;
import io.atwork.serveplatform.api.ServeAppRecord;
import io.atwork.serveplatform.api.ServeAppService;
import io.atwork.serveplatform.api.ServeMenuRecord;
import io.atwork.serveplatform.api.ServeMenusResetRequest;
import io.fennolix.domain.identityaccess.Client;
import io.fennolix.domain.identityaccess.ClientContext;

import java.util.Collections;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * App小应用
 *
 */
@Path("/app")
public class AppMenuResource {

    private ServeAppService serveAppService;

    private ServeAppQueryService serveAppQueryService;

    public AppMenuResource(ServeAppService serveAppService, ServeAppQueryService serveAppQueryService) {
    	this.serveAppService = serveAppService;
        this.serveAppQueryService = serveAppQueryService;
    }

    /** 小应用的菜单列表 */
    @GET
    @Path("/menus")
    @Produces(MediaType.APPLICATION_JSON)
    public List<ServeMenuRecord> listMenus() {
        Client client = ClientContext.get();
        ServeAppGetRequest request = new ServeAppGetRequest(client.tenantId(), client.clientId());
        ServeAppRecord record = serveAppQueryService.get(request);
        // An unknown app gives an empty list instead of null, so the client always receives a JSON
        // array.
        return (null == record) ? Collections.emptyList() : record.menus();
    }

    /** 重置小应用的菜单 */
    @POST
    @Path("/menus")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public void resetMenus(List<ServeMenuDTO> dtos) {
        Client client = ClientContext.get();
        // The posted list replaces the existing menus as a whole; a null body becomes an empty
        // menu list through toServeMenuRecords.
        ServeMenusResetRequest request = ServeMenusResetRequest.newBuilder()
                .tenantId(client.tenantId()).appId(client.clientId())
                .appMenus(toServeMenuRecords(dtos))
                .build();
        serveAppService.menusReset(request);
    }

    /**
     * Recurses depth-first over the tree. sort is the index among siblings, so [A,
     * B{children:[C]}] gives A=0, B=1, and C=0 under B.
     */
    private List<ServeMenuRecord> toServeMenuRecords(List<ServeMenuDTO> dtos) {
        List<ServeMenuRecord> menuRecords = Lists.newLinkedList();
        // leaf menus may come without children
        if (dtos == null) {
            // Null stands for "no children" at any depth, including a missing top-level body, and
            // always yields an empty list, never null.
            return menuRecords;
        }
        for (int i = 0; i < dtos.size(); i++) {
            ServeMenuDTO dto = dtos.get(i);
            ServeMenuRecord record = ServeMenuRecord.newBuilder()
                    .name(dto.name).type(dto.type).value(dto.value).sort(i)
                    .children(toServeMenuRecords(dto.children))
                    .build();
            menuRecords.add(record);
        }
        return menuRecords;
    }

    /**
     * Posted menu node; children may be null for a leaf.
     */
    static class ServeMenuDTO {
        String name;
        String type;
        String value;
        List<ServeMenuDTO> children;
    }


}
