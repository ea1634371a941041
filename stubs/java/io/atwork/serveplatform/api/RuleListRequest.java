// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

public record RuleListRequest(String appId, String type) {
}
