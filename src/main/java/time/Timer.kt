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
    @JvmField
    val onTick = Signal<Event>()
    val tick get() = onTick
    private val handler = Handler(Looper.getMainLooper())
    private var running = false

    fun isRunning(): Boolean = running

    private var ticks = 0

    private val tickRunnable = object : Runnable {
        override fun run() {
            ticks++
            if (repeatCount != 0 && ticks >= repeatCount) running = false else handler.postDelayed(this, delay)
            onTick.dispatch(Event("tick"))
        }
    }

    /** Ticks scheduled after the call wait the new delay. */
    fun setDelay(delay: Long) {
        this.delay = delay
    }

    fun start() {
        if (running) return
        running = true
        handler.postDelayed(tickRunnable, delay)
    }

    /** Stops and counts the ticks from 0 again. */
    fun reset() {
        stop()
        ticks = 0
    }

    fun stop() {
        if (!running) return
        running = false
        handler.removeCallbacks(tickRunnable)
    }
}
