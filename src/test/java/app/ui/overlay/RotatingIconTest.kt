/*
 * Drives a RotatingIcon from a Ticker on the Robolectric main looper and checks the rotation it
 * gives a button over time. Both the icon and the ticker are started, and the button is put on a
 * stage, before any time passes. The test then checks that the pivot sits at the button's centre,
 * that a small shake later settles back to zero, that a turn of more than half a circle comes
 * after, and that stop returns the button to rest.
 */
package app.ui.overlay

import android.os.Looper
import java.time.Duration
import kotlin.math.PI
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.gl.ui.UiManager
import rs.lib.mp.pixi.Stage
import time.Ticker

@RunWith(RobolectricTestRunner::class)
class RotatingIconTest {
    private val stage = Stage(UiManager(1f))
    private val ticker = Ticker()
    private val button = Button().apply { getLabel().setText("refresh") }

    /**
     * Runs the main looper's tasks that fall due within ms of its clock; this is the only way the
     * test lets time pass.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun shakesForAFifthOfEachThreeSecondsAndTurnsFullyEveryTenthTime() {
        val icon = RotatingIcon(ticker, button)
        icon.start()
        ticker.start()
        stage.addChild(button)
        // Once the icon is started and the button is on the stage, the pivot is at the button's
        // centre, so any rotation turns it about its middle.
        assertEquals(button.width / 2, button.pivotX)
        assertEquals(button.height / 2, button.pivotY)

        advance(96)
        // 15 * PI / 180 is 15 degrees in radians, so 96 ms in, the shake is nonzero but stays
        // within that angle.
        assertTrue(button.rotation != 0f && abs(button.rotation) <= 15 * PI / 180)
        advance(704)
        // At 800 ms in, the shake has ended and the rotation is exactly zero again.
        assertEquals(0f, button.rotation)

        stage.removeChild(button)
        // The button is off the stage for 30 s while the looper clock keeps running.
        advance(30_000)
        stage.addChild(button)
        advance(26_512)
        // More than PI radians is more than half a turn, which the 15-degree shake cannot reach,
        // so this can only be the full turn.
        assertTrue(button.rotation > PI)

        icon.stop()
        // stop sets the rotation back to zero at once, with no time advanced.
        assertEquals(0f, button.rotation)
    }
}
