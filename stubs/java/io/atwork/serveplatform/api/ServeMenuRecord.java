// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

import java.util.List;

import lombok.Builder;

@Builder(builderMethodName = "newBuilder")
public record ServeMenuRecord(String name, String type, String value, int sort, List<ServeMenuRecord> children) {
}
