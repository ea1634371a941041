/*
 * Searches and fetches categories within the calling client's tenant. Unlike the /app resources,
 * the scope here is the tenant id rather than the client id. Paging values come from a bean form
 * that has defaults, and each call passes its built request straight to CategoryQueryService.
 */
package io.fennolix.appmarket;

import io.atwork.appmarket.api.CategoryGetRequest;
import io.atwork.appmarket.api.CategoryListRequest;
import io.atwork.appmarket.api.CategoryQueryService;
import io.atwork.appmarket.api.CategoryRecord;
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
 * 分类的服务
 *
 */
@Path("/")
public class CategoryResource {

    private CategoryQueryService categoryQueryService;

    /**
     * 构造器
     *
     */
    public CategoryResource(CategoryQueryService categoryQueryService) {
        this.categoryQueryService = categoryQueryService;
    }

    /**
     * 搜索分类
     *
     */
    @GET
    @Path("/categories")
    @Produces(MediaType.APPLICATION_JSON)
    public List<CategoryRecord> list(@BeanParam CategoryListForm form) {
        Client client = ClientContext.get();
        // Only the tenant limits the search; kw is passed as given and is null when absent.
        CategoryListRequest request = CategoryListRequest.newBuilder()
                .tenantId(client.tenantId())
                .kw(form.kw).skip(form.skip).limit(form.limit)
                .build();
        return categoryQueryService.list(request);
    }

    /**
     * skip defaults to 0 and limit to 100 when absent; larger limits are passed on without a cap.
     */
    public static class CategoryListForm {
        @QueryParam("kw") String kw;
        @DefaultValue("0") @QueryParam("skip") int skip;
        @DefaultValue("100") @QueryParam("limit") int limit;
    }

    @GET
    @Path("/category/{categoryId}")
    @Produces(MediaType.APPLICATION_JSON)
    public CategoryRecord get(@PathParam("categoryId") String categoryId) {
        Client client = ClientContext.get();
        // Scoped by tenant, so a category id from another tenant is not resolved here.
        CategoryGetRequest request = new CategoryGetRequest(client.tenantId(), categoryId);
        return categoryQueryService.get(request);
    }

}
