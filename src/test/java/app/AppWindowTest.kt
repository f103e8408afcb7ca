/*
 * Robolectric tests of AppWindow. One test builds a fresh window, starts it with a one-second
 * preload task, and checks that the HUD appears only after the load ends and that the splash and
 * ready signals fire in that order. The other attaches the fixture's window to a layout, compares
 * the GL view's size with the stage and HUD, and taps the live button with Android MotionEvents.
 * Each test's fixture is closed afterwards, which puts back the options it changed.
 */
package app

import android.os.Looper
import android.os.SystemClock
import app.phone.PhoneScreen
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.task.DelayTask
import android.view.MotionEvent
import android.widget.FrameLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The window's stage in the activity's layout, as the screen attaches it. */
@RunWith(RobolectricTestRunner::class)
class AppWindowTest {
    private val f = WindowFixture()

    @After
    fun close() = f.close()

    /**
     * This sends a real Android touch to the GL view, so the event goes through the view's own
     * handling rather than through stage.dispatchMotion as WindowFixture.tap does.
     */
    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        f.win.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun theHudComesOverTheLandscapeAndTheAppIsReadyOnceTheLoadHasEnded() {
        val win = AppWindow(f.activity)
        val told = mutableListOf<String>()
        win.onShowSplash.add { told += "splash" }
        win.onAppReady.add { told += "ready" }
        win.start()
        val load = DelayTask(1_000)
        win.setPreloadTask(load)
        load.start()
        assertEquals(null, win.gl.hud)
        // Running the main looper for the task's full 1000 ms lets the DelayTask finish; before
        // that, the HUD is still null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000))
        assertTrue(win.isGlReady())
        assertTrue(win.gl.hud is PhoneScreen && win.gl.hud.isLoaded)
        assertEquals(listOf("splash", "ready"), told)
    }

    @Test
    fun theStagesViewTakesTheLayoutsSizeAndPassesTouchesToTheHud() {
        val layout = FrameLayout(f.activity)
        f.activity.setContentView(layout)
        f.win.attach(layout)
        f.idle()
        val size = listOf(f.win.glView.width.toFloat(), f.win.glView.height.toFloat())
        assertTrue(size[0] > 0f && size[1] > 0f)
        assertEquals(size, listOf(f.stage.width, f.stage.height))
        assertEquals(size, listOf(f.hud.width, f.hud.height))

        // Moving the moment a day ahead gives the live button something to undo, and the tap is
        // then checked through isLive.
        f.moment.setLocalTimeMs(f.moment.getLocalTimeMs() + 24 * 3600_000L)
        f.moment.apply()
        f.idle()
        val live = f.screen.liveButtonController.button
        // The point (5, 5) inside the button is turned into stage coordinates, and those are used
        // directly as the view's touch position.
        val p = f.global(live, 5f, 5f)
        touch(MotionEvent.ACTION_DOWN, p.x, p.y)
        touch(MotionEvent.ACTION_UP, p.x, p.y)
        f.idle()
        assertTrue(f.moment.isLive())
    }
}
