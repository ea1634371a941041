// Stand-in for the serve platform's task type: a user subscribed to an app.
package io.atwork.serveplatform.schdcenter;

public record SubscribedTask(String tenantId, String appId, String user) {
}
