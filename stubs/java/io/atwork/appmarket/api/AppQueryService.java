// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

import java.util.List;

public interface AppQueryService {
    List<UserAppRecord> userList(String clientId, List<String> scopes, UserAppListRequest request);

    List<UserAppRecord> interestList(String clientId, List<String> scopes, UserAppInterestListRequest request);

    UserAppRecord userGet(String clientId, List<String> scopes, UserAppGetRequest request);

    UserAppUpgradeRecordList upgradeList(String clientId, List<String> scopes, UserAppUpgradeListRequest request);
}
