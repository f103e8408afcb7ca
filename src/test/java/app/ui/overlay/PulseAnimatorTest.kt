/*
 * Checks that PulseAnimator, driven by a Ticker, scales a button about its icon's centre up to 1.2
 * and back in a repeating cycle. It also checks that stop leaves the scale where it was.
 */
package app.ui.overlay

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.gl.ui.UiManager
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.Texture
import time.Ticker

@RunWith(RobolectricTestRunner::class)
class PulseAnimatorTest {
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun growsToAFifthLargerAboutItsCentreAndShrinksBackEveryFourSeconds() {
        val ticker = Ticker()
        val button = Button().apply { setIcon(Sprite(Texture("alarm", 24f, 24f))) }
        val pulse = PulseAnimator(ticker, button)
        pulse.start()
        ticker.start()
        Stage(UiManager(1f)).addChild(button)
        // Once the button is on a stage, its pivot is the centre of the 24 by 24 icon.
        assertEquals(12f, button.pivotX)
        assertEquals(12f, button.pivotY)

        // The scale reaches its 1.2 peak by 1296 ms, is back near 1 at 4000 ms and peaks again at
        // 5200 ms.
        advance(1296)
        assertEquals(1.2f, button.scaleX, 0.001f)
        advance(2704)
        assertEquals(1f, button.scaleY, 0.02f)
        advance(1200)
        assertEquals(1.2f, button.scaleX, 0.001f)

        pulse.stop()
        advance(1000)
        assertEquals(1.2f, button.scaleX, 0.001f)
    }
}
