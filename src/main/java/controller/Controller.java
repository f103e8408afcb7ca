package controller;

import app.AppWindow;
import app.guide.GuideHost;
import rs.lib.mp.event.Signal;

/**
 * A guide's life: start (again after a pause), pause, reset, finish or cancel, dispose. Finishing
 * tells onFinished and disposes the controller.
 */
public abstract class Controller {
    protected final GuideHost host;
    public final Signal<Object> onFinished = new Signal<>();
    /** Started and not paused or finished. */
    public boolean isActive;
    /** Started once; stays true through pauses. */
    public boolean isRunning;
    public boolean isFinished;
    public boolean isCancelled;
    public boolean isDisposed;

    public Controller(GuideHost host) {
        this.host = host;
    }

    public GuideHost getHost() { return host; }

    public AppWindow getLandscapeFragment() { return host.getWin(); }

    public void start() {
        // Ignored once finished or while active. After a pause, start runs doStart again.
        if (isFinished || isActive) return;
        isActive = true;
        doStart();
        // Set after doStart, so isRunning is false only during the first doStart. This lets
        // doStart tell a first start from a resume.
        isRunning = true;
    }

    public void pause() {
        if (!isActive) return;
        // The flag drops before doPause runs.
        isActive = false;
        doPause();
    }

    /**
     * Has no guard: it runs in any state, even after finish or dispose.
     */
    public void reset() {
        doReset();
    }

    public void finish() {
        if (isFinished) return;
        // Set first, so a finish or cancel called from doFinish or from an onFinished listener
        // returns at once, and any later start is ignored.
        isFinished = true;
        isActive = false;
        doFinish();
        onFinished.dispatch(this);
        // Runs after the listeners, so they still see the controller undisposed.
        dispose();
    }

    /** Finishes the controller before its end: isCancelled tells the subclass to close what it opened. */
    public void cancel() {
        if (isFinished) return;
        // Set before finish, so doFinish can tell a cancel from a normal end.
        isCancelled = true;
        finish();
    }

    public void dispose() {
        // doDispose runs at most once, whether dispose is reached through finish or called
        // directly.
        if (isDisposed) return;
        isDisposed = true;
        doDispose();
    }

    protected void doStart() {}
    protected void doPause() {}
    protected void doReset() {}
    protected void doFinish() {}
    protected void doDispose() {}
}
