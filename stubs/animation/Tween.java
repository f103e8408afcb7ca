// Stand-in for the maker's animation library: moves a value from where it is to a target over a
// duration, a step each frame (16 ms) on the main looper, easing in and out; the listeners hear
// its start, end and cancel. Nothing is drawn.
package animation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.util.ArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class Tween extends Animator {
    private static final long FRAME_MS = 16;

    private final Function0<Float> getter;
    private final Function1<Float, Unit> setter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<AnimatorListener> listeners = new ArrayList<>();
    private long duration = 300;
    private float from;
    private float target;
    private long startMs;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            float t = Math.min(1f, (SystemClock.uptimeMillis() - startMs) / (float) Math.max(1, duration));
            float eased = (float) (0.5 - Math.cos(t * Math.PI) / 2);
            setter.invoke(from + (target - from) * eased);
            if (t < 1f) handler.postDelayed(this, FRAME_MS); else finish();
        }
    };

    public Tween(Function0<Float> getter, Function1<Float, Unit> setter) {
        this.getter = getter;
        this.setter = setter;
    }

    public void setDuration(long duration) { this.duration = duration; }
    public void setTarget(float target) { this.target = target; }
    public boolean isRunning() { return running; }
    public void addListener(AnimatorListener listener) { listeners.add(listener); }

    public void start() {
        from = getter.invoke();
        startMs = SystemClock.uptimeMillis();
        running = true;
        for (AnimatorListener l : new ArrayList<>(listeners)) l.onAnimationStart(this);
        handler.postDelayed(frame, FRAME_MS);
    }

    public void cancel() {
        if (!running) return;
        handler.removeCallbacks(frame);
        running = false;
        for (AnimatorListener l : new ArrayList<>(listeners)) l.onAnimationCancel(this);
    }

    /** Jumps to the target and ends. */
    public void end() {
        if (!running) return;
        handler.removeCallbacks(frame);
        setter.invoke(target);
        finish();
    }

    private void finish() {
        running = false;
        for (AnimatorListener l : new ArrayList<>(listeners)) l.onAnimationEnd(this);
    }
}
