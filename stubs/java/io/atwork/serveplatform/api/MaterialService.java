// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

public interface MaterialService {
    MaterialRecord materialAdd(MaterialAddRequest request);
}
