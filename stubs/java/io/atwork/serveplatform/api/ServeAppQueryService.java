// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

import java.util.List;

public interface ServeAppQueryService {
    /** The tenant's serve app, or null. */
    ServeAppRecord get(ServeAppGetRequest request);

    List<ServeAppRecord> multiGet(ServeAppMultiGetRequest request);
}
