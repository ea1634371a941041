// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

import java.util.List;

public interface BundleQueryService {
    List<BundleRecord> userList(String clientId, List<String> scopes, BundleListRequest request);

    BundleRecord userGet(String clientId, List<String> scopes, BundleGetRequest request);
}
