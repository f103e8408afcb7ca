package time

import android.os.Handler
import android.os.Looper
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Ticks every [delay] milliseconds on the main looper while it runs; with a [repeatCount] other
 * than 0, stops after that many ticks.
 */
class Timer(private var delay: Long, private val repeatCount: Int = 0) {
    val onTick = Signal<Event>()
    private val handler = Handler(Looper.getMainLooper())
    var isRunning = false
        private set

    private var ticks = 0

    private val tick = object : Runnable {
        override fun run() {
            ticks++
            if (repeatCount != 0 && ticks >= repeatCount) isRunning = false else handler.postDelayed(this, delay)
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

    /** Stops and counts the ticks from 0 again. */
    fun reset() {
        stop()
        ticks = 0
    }

    fun stop() {
        if (!isRunning) return
        isRunning = false
        handler.removeCallbacks(tick)
    }
}
