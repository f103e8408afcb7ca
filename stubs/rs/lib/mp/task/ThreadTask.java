// Stand-in for the maker's engine library (rs.lib.mp): runs the task that a builder makes on a
// thread controller's thread, and ends as it ends.
package rs.lib.mp.task;

import kotlin.jvm.functions.Function0;
import rs.lib.mp.thread.ThreadController;

public class ThreadTask extends Task {
    private final ThreadController threadController;
    private final Function0<? extends Task> builder;
    private Task task;

    public ThreadTask(ThreadController threadController, Function0<? extends Task> builder) {
        this.threadController = threadController;
        this.builder = builder;
    }

    public Task getTask() { return task; }

    @Override
    protected void doStart() {
        threadController.post(() -> {
            task = builder.invoke();
            task.onFinishSignal.add(e -> {
                if (task.isSuccess()) done(); else if (task.isCancelled()) cancel(); else errorFinish(task.getError());
            });
            task.start();
        });
    }
}
