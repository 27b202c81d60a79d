// Stand-in for the host of the ad plug-in (the maker's SDK core): its task scheduler.
package cn.norrovia.utils.task.core;

import cn.norrovia.utils.task.bean.TaskEvent;

/**
 * What a task runs when it is due.
 */
public interface TaskCallback {
    void onExecute(TaskEvent event);
}
