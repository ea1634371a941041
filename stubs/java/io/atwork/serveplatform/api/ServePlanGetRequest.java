// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

public record ServePlanGetRequest(String appId, String planId) {
}
