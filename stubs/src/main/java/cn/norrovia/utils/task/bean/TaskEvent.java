// Stand-in for the host of the ad plug-in (the maker's SDK core): its task scheduler.
package cn.norrovia.utils.task.bean;

/**
 * What a task's callback is given when the task is due.
 */
public class TaskEvent {
    public final String name;

    public TaskEvent(String name) {
        this.name = name;
    }
}
