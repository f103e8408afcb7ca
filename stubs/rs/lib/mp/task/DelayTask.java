// Stand-in for the maker's engine library (rs.lib.mp): a task that ends after a delay, on the main
// looper.
package rs.lib.mp.task;

import android.os.Handler;
import android.os.Looper;

public class DelayTask extends Task {
    private final long delayMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::done;

    public DelayTask(long delayMs) {
        this.delayMs = delayMs;
    }

    @Override
    protected void doStart() {
        handler.postDelayed(end, delayMs);
    }

    @Override
    public void cancel() {
        handler.removeCallbacks(end);
        super.cancel();
    }
}
