// Stand-in for the organization server: the data file's orgs and employees, in memory.
package io.atwork.organization.api;

import com.fasterxml.jackson.databind.JsonNode;

import io.atwork.organization.api.exception.EmployeeNotFountException;
import io.atwork.stub.StubData;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class InMemoryOrganization implements OrgQueryService {

    private final List<OrganizationNode> orgs;

    private final List<EmployeeResponse> employees;

    public InMemoryOrganization(JsonNode data) {
        this.orgs = StubData.list(data, "orgs", OrganizationNode.class);
        this.employees = StubData.list(data, "employees", EmployeeResponse.class);
    }

    /** The tenant's employees in the order of the names; unknown names are dropped. */
    @Override
    public List<EmployeeResponse> listEmployees(EmployeeListByAccountNameRequest request) {
        return request.accountNames().stream()
                .flatMap(name -> find(request.tenantId(), name).stream())
                .collect(Collectors.toList());
    }

    @Override
    public EmployeeResponse getEmployee(EmployeeGetByAccountNameRequest request) {
        return find(request.tenantId(), request.accountName()).orElseThrow(EmployeeNotFountException::new);
    }

    @Override
    public List<OrganizationNode> allOrgs(OrgListRequest request) {
        return orgs.stream()
                .filter(org -> org.tenantId().equals(request.tenantId()) && request.orgIds().contains(org.id()))
                .collect(Collectors.toList());
    }

    /** The orgs of the employee's positions and all their ancestors, whose paths are prefixes. */
    @Override
    public List<OrganizationNode> allOrgs(EmployeeParentOrgsListRequest request) {
        List<PositionRecord> positions = getEmployee(
                new EmployeeGetByAccountNameRequest(request.tenantId(), request.accountName())).positions();
        return orgs.stream()
                .filter(org -> org.tenantId().equals(request.tenantId())
                        && positions.stream().anyMatch(position -> position.path().startsWith(org.path())))
                .collect(Collectors.toList());
    }

    private Optional<EmployeeResponse> find(String tenantId, String accountName) {
        return employees.stream()
                .filter(emp -> emp.tenantId().equals(tenantId) && emp.accountName().equals(accountName))
                .findFirst();
    }
}
