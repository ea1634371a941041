/*
 * Lists and fetches the users who follow the calling app, returning organisation employee records
 * instead of the follow records themselves. A list call first pages through follow records for the
 * caller's app id, then collects their account names and resolves them to employees in the
 * caller's tenant. A single-user call reads one follow record by app id and user id, then loads
 * the employee for that record's user.
 */
package io.fennolix.appmarket;

import io.atwork.appmarket.api.FollowshipGetRequest;
import io.atwork.appmarket.api.FollowshipListRequest;
import io.atwork.appmarket.api.FollowshipQueryService;
import io.atwork.appmarket.api.FollowshipRecord;
import io.atwork.appmarket.api.FollowshipRecordList;
import io.atwork.organization.api.EmployeeGetByAccountNameRequest;
import io.atwork.organization.api.EmployeeListByAccountNameRequest;
import io.atwork.organization.api.EmployeeResponse;
import io.atwork.organization.api.OrgQueryService;
import io.fennolix.domain.identityaccess.ClientContext;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * App的关注用户
 *
 */
@Path("/app")
public class AppResource {

    private OrgQueryService orgQuery;

    private FollowshipQueryService followshipQueryService;

    public AppResource(OrgQueryService orgQuery, FollowshipQueryService followshipQueryService) {
        this.orgQuery = orgQuery;
        this.followshipQueryService = followshipQueryService;
    }

    @GET
    @Path("/users")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public FollowResponse findUsers(@BeanParam UserListForm form) {
        // Caps the page at 20: limit 50 becomes 20, while 5 stays 5. Values of 20 or less,
        // including 0, pass through unchanged.
        form.limit = (form.limit > 20) ? 20 : form.limit;
        FollowshipRecordList recordList = followshipQueryService.list(FollowshipListRequest.newBuilder()
                .appId(ClientContext.get().clientId())
                .kw(form.kw).skip(form.skip).limit(form.limit)
                .build());
        // Account names keep the order of the follow records on this page.
        List<String> accountNames = recordList.records().stream().map(FollowshipRecord::user).collect(Collectors.toList());
        List<EmployeeResponse> emps = orgQuery.listEmployees(new EmployeeListByAccountNameRequest(ClientContext.get().tenantId(), accountNames));
        // totalCount is the follow-record total for the whole query, not the number of employees
        // returned, so the two can differ.
        return new FollowResponse(recordList.totalCount(), emps);
    }

    /**
     * Response body pairing the follow total with this page's employee records.
     */
    static class FollowResponse {
        long totalCount;
        List<EmployeeResponse> records;

        FollowResponse(long totalCount, List<EmployeeResponse> records) {
            this.totalCount = totalCount;
            this.records = records;
        }
    }

    /**
     * skip defaults to 0 and limit to 20 when absent; findUsers still caps larger values.
     */
    public static class UserListForm {
        @QueryParam("kw") String kw;
        @DefaultValue("0") @QueryParam("skip") int skip;
        @DefaultValue("20") @QueryParam("limit") int limit;
    }

    @GET
    @Path("/user/{userId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public EmployeeResponse getUser(@PathParam("userId") String userId) {
        // The employee lookup uses the follow record's user rather than the path value, so the
        // answer depends on what the follow record holds.
        FollowshipRecord record = followshipQueryService.get(new FollowshipGetRequest(ClientContext.get().clientId(), userId));
        return orgQuery.getEmployee(new EmployeeGetByAccountNameRequest(ClientContext.get().tenantId(), record.user()));
    }


}
