package time

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * The frame clock: while it runs, ticks about 60 times a second on the main looper, each tick
 * telling the milliseconds since the one before.
 */
class Ticker {
    val onTick = Signal<Event>()
    var deltaMs = 0L
        private set
    private var lastFrameMs = 0L
    private var running = false
    private val handler = Handler(Looper.getMainLooper())

    private val frame = object : Runnable {
        override fun run() {
            val now = SystemClock.uptimeMillis()
            deltaMs = now - lastFrameMs
            lastFrameMs = now
            handler.postDelayed(this, FRAME_MS)
            onTick.dispatch(Event("tick"))
        }
    }

    fun start() {
        if (running) return
        running = true
        lastFrameMs = SystemClock.uptimeMillis()
        handler.postDelayed(frame, FRAME_MS)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(frame)
    }

    private companion object {
        const val FRAME_MS = 16L
    }
}
