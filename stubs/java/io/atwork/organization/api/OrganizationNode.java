// Stand-in for the organization server's API.
package io.atwork.organization.api;

public record OrganizationNode(String tenantId, Long id, String path) {

    public String getPath() {
        return path;
    }
}
