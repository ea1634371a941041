// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

public record BundleRecord(String id, String platform, String version) {
}
