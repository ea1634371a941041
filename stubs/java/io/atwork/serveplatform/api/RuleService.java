// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

public interface RuleService {
}
