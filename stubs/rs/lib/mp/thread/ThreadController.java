// Stand-in for the maker's engine library (rs.lib.mp): every thread controller of the app runs on
// the Android main looper.
package rs.lib.mp.thread;

import android.os.Handler;
import android.os.Looper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ThreadController {
    public static final ThreadController main = new ThreadController();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Throws unless called on this controller's thread. */
    public void assertThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("not on the main thread: " + Thread.currentThread().getName());
        }
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void post(Function0<Unit> action) {
        handler.post(action::invoke);
    }

    /** Runs the action now when on this controller's thread, else posts it. */
    public void execute(Function0<Unit> action) {
        if (Looper.myLooper() == Looper.getMainLooper()) action.invoke(); else post(action);
    }

    public void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run(); else post(runnable);
    }

    /** Posts the action after the work in hand. */
    public void callLater(Function0<Unit> action) {
        post(action);
    }

    /** The controller's scheduler; the main looper runs all along. */
    public ThreadController scheduler() {
        return this;
    }

    public void start() {
    }

    public void enqueue(Runnable task) {
        handler.post(task);
    }

    /** The main looper lives as long as the app. */
    public boolean isDisposed() {
        return false;
    }

    /** Queues the task after the work already posted. */
    public void queueTask(Runnable task) {
        handler.post(task);
    }

    public void queueAction(Function0<Unit> action) {
        post(action);
    }

    /** Drops the work posted and not yet run; all of it when [all]. */
    public void clear(boolean all) {
        handler.removeCallbacksAndMessages(null);
    }

    public void assertCurrent() {
        assertThread();
    }

    public void checkThread() {
        assertThread();
    }

    /** Queues the action after the work already posted. */
    public void queue(Function0<Unit> action) {
        post(action);
    }

    public void enqueue(Function0<Unit> action) {
        queue(action);
    }
}
