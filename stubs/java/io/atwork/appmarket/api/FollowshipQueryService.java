// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

import java.util.List;

public interface FollowshipQueryService {
    FollowshipRecordList list(FollowshipListRequest request);

    FollowshipRecord get(FollowshipGetRequest request);

    List<FollowshipStatRecord> stat(FollowshipStatMultiRequest request);
}
