// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

import java.util.Set;

public record ServePlanRecord(String id, String tenantId, String appId, String materialId, Set<String> scopes,
                              Set<String> clientIds, long createTime) {
}
