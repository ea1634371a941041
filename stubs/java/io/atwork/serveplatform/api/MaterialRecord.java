// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

public record MaterialRecord(String id, String appId, String bodyType, String bodyString, long createTime) {
}
