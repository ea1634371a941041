// Stand-in for the organization server's API.
package io.atwork.organization.api;

import java.util.List;

public record EmployeeListByAccountNameRequest(String tenantId, List<String> accountNames) {
}
