// Stand-in for the maker's engine library (rs.lib.mp): the event of a finished task.
package rs.lib.mp.task;

public class TaskEvent extends rs.lib.mp.event.Event {
    public final Task task;

    public TaskEvent(Task task) {
        super("finish");
        this.task = task;
    }
}
