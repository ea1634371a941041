// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

import java.util.List;

public interface RuleQueryService {
    List<RuleRecord> list(RuleListRequest request);

    RuleRecord get(RuleGetRequest request);
}
