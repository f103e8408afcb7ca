package time

import android.os.Handler
import android.os.Looper
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Ticks every [delay] milliseconds on the main looper while it runs.
 */
class Timer(private var delay: Long) {
    val onTick = Signal<Event>()
    private val handler = Handler(Looper.getMainLooper())
    var isRunning = false
        private set

    private val tick = object : Runnable {
        override fun run() {
            handler.postDelayed(this, delay)
            onTick.dispatch(Event("tick"))
        }
    }

    /** Ticks scheduled after the call wait the new delay. */
    fun setDelay(delay: Long) {
        this.delay = delay
    }

    fun start() {
        if (isRunning) return
        isRunning = true
        handler.postDelayed(tick, delay)
    }

    fun stop() {
        if (!isRunning) return
        isRunning = false
        handler.removeCallbacks(tick)
    }
}
