// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

public record UserAppInterestListRequest(String tenantId, String platforms) {
}
