/*
 * Lists and fetches bundles for a given app for the calling client. The app id is taken from the
 * URL path, not from the client. Each call builds a bundle request, then passes the caller's
 * clientId, a new empty list and that request to BundleQueryService's user-level methods.
 */
package io.fennolix.appmarket;

import com.google.common.collect.Lists;

import io.atwork.appmarket.api.BundleGetRequest;
import io.atwork.appmarket.api.BundleListRequest;
import io.atwork.appmarket.api.BundleQueryService;
import io.atwork.appmarket.api.BundleRecord;
import io.fennolix.domain.identityaccess.Client;
import io.fennolix.domain.identityaccess.ClientContext;

import java.util.List;

import javax.ws.rs.BeanParam;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * App的宿主载体
 *
 */
@Path("/user")
public class UserAppBundleResource {

    private BundleQueryService bundleQueryService;

    public UserAppBundleResource(BundleQueryService bundleQueryService) {
        this.bundleQueryService = bundleQueryService;
    }

    /**
     * 获取某个App的宿主载体列表
     *
     * @param appId     应用ID
     */
    @GET
    @Path("/{username}/app/{appId}/bundles")
    @Produces(MediaType.APPLICATION_JSON)
    public List<BundleRecord> listBundles(@PathParam("username") String username,
                                          @PathParam("appId") String appId, @BeanParam BundleListForm form) {
        Client client = ClientContext.get();
        // platforms is forwarded as the raw query string, and is null when absent.
        BundleListRequest request = BundleListRequest.newBuilder()
                .appId(appId)
                .platforms(form.platforms).skip(form.skip).limit(form.limit)
                .build();
        // A new empty LinkedList is created for each call, so no state is shared between requests.
        return bundleQueryService.userList(client.clientId(), Lists.newLinkedList(), request);
    }

    /**
     * skip defaults to 0 and limit to 100 when the query leaves them out.
     */
    public static class BundleListForm {
        @QueryParam("platforms") String platforms;
        @DefaultValue("0") @QueryParam("skip") int skip;
        @DefaultValue("100") @QueryParam("limit") int limit;
    }

    /**
     * 获取某个App的宿主载体
     *
     * @param appId 应用ID
     */
    @GET
    @Path("/{username}/app/{appId}/bundle/{bundleId}")
    @Produces(MediaType.APPLICATION_JSON)
    public BundleRecord getBundle(@PathParam("username") String username, @PathParam("appId") String appId,
            @PathParam("bundleId") String bundleId) {
        Client client = ClientContext.get();
        // The bundle is addressed by the path's appId and bundleId; the caller's clientId goes to
        // userGet separately.
        BundleGetRequest request = new BundleGetRequest(appId, bundleId);
        return bundleQueryService.userGet(client.clientId(), Lists.newLinkedList(), request);
    }


}
