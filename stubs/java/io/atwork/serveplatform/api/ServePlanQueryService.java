// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

public interface ServePlanQueryService {
    ServePlanRecordList list(ServePlanListRequest request);

    ServePlanRecord get(ServePlanGetRequest request);
}
