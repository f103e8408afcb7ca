// Stand-in for the maker's engine library (rs.lib.mp): work queued on a thread, which a cancel
// stops before it runs.
package rs.lib.mp.thread;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ThreadQueue {
    private final ThreadController threadController;
    private boolean cancelled;

    public ThreadQueue(ThreadController threadController) {
        this.threadController = threadController;
    }

    public boolean isCancelled() { return cancelled; }

    public void cancel() { cancelled = true; }

    public void add(Function0<Unit> action) {
        threadController.post(() -> {
            if (!cancelled) action.invoke();
        });
    }

    public void enqueue(Function0<Unit> action) {
        add(action);
    }

    public void enqueue(Runnable task) {
        add(() -> { task.run(); return Unit.INSTANCE; });
    }
}
