// Stand-in for the maker's engine library (rs.lib.mp): an asynchronous task. start() runs
// doStart(); the task ends once, by done(), errorFinish() or cancel(). doFinish() runs only after
// done(); onStartSignal tells the start and onFinishSignal every end.
package rs.lib.mp.task;

import rs.lib.mp.RsError;
import rs.lib.mp.event.Signal;

public abstract class Task {
    /** Hears the end of a task. */
    public interface OnFinishListener {
        void onFinish(TaskEvent event);
    }

    public final Signal<TaskEvent> onStartSignal = new Signal<>();
    public final Signal<TaskEvent> onFinishSignal = new Signal<>();
    private boolean started;
    private boolean finished;
    private boolean cancelled;
    private boolean success;
    private RsError error;

    public void start() {
        if (started) return;
        started = true;
        onStartSignal.dispatch(new TaskEvent(this));
        doStart();
    }

    protected abstract void doStart();

    protected void doFinish(TaskEvent e) {
    }

    public void done() {
        finish(true);
    }

    public void errorFinish(RsError error) {
        this.error = error;
        finish(false);
    }

    public void cancel() {
        if (finished) return;
        cancelled = true;
        finish(false);
    }

    private void finish(boolean success) {
        if (finished) return;
        finished = true;
        this.success = success;
        TaskEvent e = new TaskEvent(this);
        if (success) doFinish(e);
        onFinishSignal.dispatch(e);
    }

    public boolean isFinished() { return finished; }
    public boolean isRunning() { return started && !finished; }
    public boolean isCancelled() { return cancelled; }
    public boolean isSuccess() { return success; }
    public RsError getError() { return error; }
}
