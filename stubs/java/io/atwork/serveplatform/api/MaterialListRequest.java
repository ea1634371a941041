// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

import lombok.Builder;

@Builder(builderMethodName = "")
public record MaterialListRequest(String type, String appId, String kw, int skip, int limit) {

    public static MaterialListRequestBuilder type(String type) {
        return new MaterialListRequestBuilder().type(type);
    }
}
