// Stand-in for the host of the ad plug-in (the maker's SDK core): its task scheduler.
package cn.norrovia.utils.task.core;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.utils.task.bean.ScheduledTask;
import cn.norrovia.utils.task.bean.TaskEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs each task once on the main looper at its time. A name holds one task: scheduling a name
 * again replaces its pending task.
 */
public class TaskScheduler {
    private static final TaskScheduler instance = new TaskScheduler();
    private final Map<String, Runnable> pending = new HashMap<>();

    public static TaskScheduler getInstance() {
        return instance;
    }

    public synchronized void schedule(final ScheduledTask task) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (TaskScheduler.this) {
                    if (pending.get(task.name) != this) {
                        return;
                    }
                    pending.remove(task.name);
                }
                task.callback.onExecute(new TaskEvent(task.name));
            }
        };
        pending.put(task.name, run);
        new Handler(Looper.getMainLooper()).postDelayed(run, Math.max(0, task.time.getTime() - System.currentTimeMillis()));
    }

    /**
     * A cancelled task stays posted but finds itself no longer pending when its time comes.
     */
    public synchronized void cancel(String name) {
        pending.remove(name);
    }
}
