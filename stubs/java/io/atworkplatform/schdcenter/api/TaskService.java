// Stand-in for the scheduling centre's API.
package io.atworkplatform.schdcenter.api;

public interface TaskService {
    void submit(Object task);
}
