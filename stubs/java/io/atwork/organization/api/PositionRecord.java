// Stand-in for the organization server's API.
package io.atwork.organization.api;

public record PositionRecord(Long orgId, String path) {

    public Long getOrgId() {
        return orgId;
    }
}
