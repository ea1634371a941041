// Stand-in for the organization server's API.
package io.atwork.organization.api;

public record EmployeeParentOrgsListRequest(String tenantId, String accountName) {
}
