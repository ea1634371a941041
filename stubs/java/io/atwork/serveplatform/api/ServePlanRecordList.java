// Stand-in for the serve platform's API.
package io.atwork.serveplatform.api;

import java.util.List;

public record ServePlanRecordList(long totalCount, List<ServePlanRecord> records) {
}
