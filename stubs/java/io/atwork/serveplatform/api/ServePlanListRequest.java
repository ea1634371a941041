// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

import lombok.Builder;

/** begin and end bound the create time; 0 leaves a bound open. */
@Builder(builderMethodName = "newBuilder")
public record ServePlanListRequest(String appId, long begin, long end, int skip, int limit) {

    public static class ServePlanListRequestBuilder {
        public ServePlanListRequestBuilder between(long begin, long end) {
            this.begin = begin;
            this.end = end;
            return this;
        }
    }
}
