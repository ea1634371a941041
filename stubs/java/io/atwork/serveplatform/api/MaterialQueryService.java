// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

public interface MaterialQueryService {
    MaterialRecordList list(MaterialListRequest request);

    MaterialRecord get(MaterialGetRequest request);
}
