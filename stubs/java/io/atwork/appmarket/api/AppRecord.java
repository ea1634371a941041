// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

import java.util.List;

public record AppRecord(String tenantId, String id, String secret, String name, String type, String categoryId,
                        List<String> scopes, long modifyTime, List<BundleRecord> bundles) {
}
