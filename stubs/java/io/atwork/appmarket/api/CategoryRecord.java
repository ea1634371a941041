// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

public record CategoryRecord(String tenantId, String id, String name) {
}
