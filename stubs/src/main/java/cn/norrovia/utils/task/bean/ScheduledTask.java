// Stand-in for the host of the ad plug-in (the maker's SDK core): its task scheduler.
package cn.norrovia.utils.task.bean;

import cn.norrovia.utils.task.core.TaskCallback;

import java.util.Date;

/**
 * A named task due once at a time.
 */
public class ScheduledTask {
    public final String name;
    public final Date time;
    public final TaskCallback callback;

    public ScheduledTask(String name, Date time, TaskCallback callback) {
        this.name = name;
        this.time = time;
        this.callback = callback;
    }
}
