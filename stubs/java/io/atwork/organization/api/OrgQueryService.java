// Stand-in for the organization server's API.
package io.atwork.organization.api;

import java.util.List;

public interface OrgQueryService {
    List<EmployeeResponse> listEmployees(EmployeeListByAccountNameRequest request);

    EmployeeResponse getEmployee(EmployeeGetByAccountNameRequest request);

    List<OrganizationNode> allOrgs(OrgListRequest request);

    List<OrganizationNode> allOrgs(EmployeeParentOrgsListRequest request);
}
