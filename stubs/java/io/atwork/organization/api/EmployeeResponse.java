// Stand-in for the organization server's API.
package io.atwork.organization.api;

import java.util.List;

public record EmployeeResponse(String tenantId, String accountName, String name, List<PositionRecord> positions) {

    public String getAccountName() {
        return accountName;
    }

    public List<PositionRecord> getPositions() {
        return positions;
    }
}
