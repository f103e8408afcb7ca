/*
 * Pulses a button's scale on each ticker tick. start adds a one-shot listener that centers the
 * pivot once the button is on stage, so scaling grows about its middle. start also adds the tick
 * listener that advances elapsed time, and stop removes that tick listener.
 */
package app.ui.overlay

import kotlin.math.PI
import kotlin.math.cos
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.Button as RsButton
import rs.lib.mp.pixi.Rectangle
import time.Ticker

internal class PulseAnimator(private val ticker: Ticker, private val button: RsButton) {
    private var elapsed: Long = 0
    private var bounds: Rectangle? = null
    private val onAddedListener = object : EventListener<Any> {
        override fun onEvent(event: Any) {
            button.getIcon()!!.setAlign(4)
            button.getLayoutConstraint()!!.setAlign(4)
            // Runs once; validate comes first so the pivot uses the laid-out size.
            button.onAddedToStage.remove(this)
            button.validate()
            button.setPivotX(button.getWidth() / 2)
            button.setPivotY(button.getHeight() / 2)
        }
    }
    private val tickListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            // Ticks while off stage, or before the button has width, are skipped without advancing
            // elapsed.
            if (button.getStage() == null) return
            if (bounds == null) {
                if (button.getWidth() == 0f) return
                bounds = Rectangle().also { b ->
                    b.setX(button.getX())
                    b.setY(button.getY())
                    b.setWidth(button.getWidth())
                    b.setHeight(button.getHeight())
                }
            }
            elapsed += ticker.deltaMs
            // Elapsed 5000 gives 1000 / 4000 = 0.25 of the cycle.
            val ratio = (elapsed % 4000L / 4000f)
            // 4 second cycle: grow, hold briefly at full size, then shrink back
            val pulse = if (ratio < 0.3f) {
                (cos((ratio / 0.3f + 1) * PI) / 2.0 + 0.5).toFloat()
            } else if (ratio < 0.35f) {
                1f
            } else {
                1f - (cos(((ratio - 0.35f) / 0.7f + 1) * PI) / 2.0 + 0.5).toFloat()
            }
            // Ratio 0.15 gives pulse 0.5 and scale about 1.1; full pulse gives about 1.2.
            val t = pulse * 0.20000005f
            val scale = 1f + t
            button.setScaleX(scale)
            button.setScaleY(scale)
        }
    }

    fun start() {
        button.onAddedToStage.add(onAddedListener)
        ticker.onTick.add(tickListener)
    }

    fun stop() {
        ticker.onTick.remove(tickListener)
        button.setRotation(0f)
    }
}
