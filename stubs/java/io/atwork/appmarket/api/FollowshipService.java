// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

public interface FollowshipService {
    void subscribe(FollowshipAddRequest request);

    void unsubscribe(FollowshipDeleteRequest request);
}
