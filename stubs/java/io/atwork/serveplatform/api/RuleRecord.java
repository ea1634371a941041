// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

public record RuleRecord(String appId, String id, String type, String title, String content) {
}
