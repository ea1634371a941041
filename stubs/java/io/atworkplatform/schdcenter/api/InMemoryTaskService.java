// Stand-in for the scheduling centre: keeps each submitted task, in order, and logs it.
package io.atworkplatform.schdcenter.api;

import io.atworkcommons.logging.Loggers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InMemoryTaskService implements TaskService {

    private final List<Object> tasks = new CopyOnWriteArrayList<>();

    @Override
    public void submit(Object task) {
        tasks.add(task);
        Loggers.me().info(getClass(), "task {} submitted: {}", tasks.size(), task);
    }
}
