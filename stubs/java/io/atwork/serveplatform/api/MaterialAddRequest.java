// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

import lombok.Builder;

@Builder(builderMethodName = "mapType")
public record MaterialAddRequest(String appId, String bodyType, String bodyString) {
}
