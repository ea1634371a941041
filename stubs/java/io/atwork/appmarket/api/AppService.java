// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

public interface AppService {
    AppRecord credentialsVerifyAndGet(AppCredentialsVerifyRequest request);
}
