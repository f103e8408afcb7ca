/*
 * Rotates a button on each ticker tick in a 3-second cycle. Only the first 20% of each cycle moves
 * the button; the rest holds it level. The pivot is centred once the button reaches the stage.
 * start attaches both listeners, and stop detaches the tick listener and resets the rotation.
 */
package app.ui.overlay

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.Button
import time.Ticker
import kotlin.math.PI
import kotlin.math.sin

class RotatingIcon(private val ticker: Ticker, private val button: Button) {
    private var elapsedTime: Long = 0
        private set

    /**
     * Runs once: it validates the button so its size is known, then centres the pivot so the
     * rotation turns around the middle.
     */
    private val addedListener: EventListener<Any> = object : EventListener<Any> {
        override fun onEvent(e: Any) {
            button.onAddedToStage.remove(this)
            button.validate()
            button.pivotX = button.width / 2
            button.pivotY = button.height / 2
        }
    }

    private val tickListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            // Ticks off stage do not advance the elapsed time.
            if (button.stage == null) return

            elapsedTime += ticker.deltaMs
            val intervalTime = 3000L
            val animatedShare = 0.2f
            // At 6300 ms, f is 0.1 and k is 2, giving a shake of sin(10) × 15°. At 27300 ms, k is
            // 9, giving 0.1 / 0.2 × 360 = 180°.
            val f = (elapsedTime % intervalTime) / intervalTime.toFloat()
            val k = (elapsedTime / intervalTime.toFloat()).toLong()
            if (f <= animatedShare) {
                // every tenth cycle makes a full turn, the others a short shake
                val angle =
                    if (k % 10 == 9L) (f / animatedShare * 360).toDouble()
                    else sin((f / animatedShare * 20).toDouble()) * 15
                button.rotation = (angle * PI / 180.0).toFloat()
            } else {
                button.rotation = 0f
            }
        }
    }

    fun start() {
        button.onAddedToStage.add(addedListener)
        ticker.onTick.add(tickListener)
    }

    fun stop() {
        ticker.onTick.remove(tickListener)
        button.rotation = 0f
    }
}
