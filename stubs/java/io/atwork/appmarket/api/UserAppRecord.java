// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

import java.util.List;

public record UserAppRecord(String id, String name, String type, String categoryId, long modifyTime,
                            List<BundleRecord> bundles) {
}
