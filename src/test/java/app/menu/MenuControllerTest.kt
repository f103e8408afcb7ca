/*
 * Checks, through the window fixture, that the forecast strip and the time bar both move the
 * window's moment, and that the strip follows the moment back. Five forecast days are loaded and
 * the third day tile is tapped, which gives day index 2 and a matching local day. After the moment
 * goes live, the strip reports live too, and dragging the time bar takes the moment off live.
 */
package app.menu

import app.WindowFixture
import app.dayview.DayTile
import app.dayview.ForecastPanel
import app.dayview.tileContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.RsMotionEvent
import yo.lib.mp.model.weather.MomentWeather

/** The HUD's forecast strip and time bar, bound to the window's moment. */
@RunWith(RobolectricTestRunner::class)
class MenuControllerTest {
    private val f = WindowFixture()

    @After
    fun close() = f.close()

    @Test
    fun theStripAndTheTimeBarMoveTheWindowsMomentAndFollowIt() {
        f.forecast(24, *Array(5) { MomentWeather() })
        val strip = f.screen.getContainer().children.first { it.name == "ForecastPanel" }
        val tile = (strip as ForecastPanel).tileContainer().children.filterIsInstance<DayTile>()[2]
        f.tap(tile)
        assertEquals(2, f.screen.getDayIndex())
        assertEquals(f.moment.getLocalDay(), strip.moment.getLocalDay())

        f.moment.goLive()
        f.moment.apply()
        f.idle()
        assertEquals(true, strip.moment.isLive())

        val bar = f.screen.getContainer().children.first { it.name == "TimeBar" }
        // All three events use the bar's vertical middle and only x changes, from bar-local 100 to
        // 900, so the drag moves the time and leaves the moment no longer live.
        val y = f.global(bar, 1f, bar.height / 2).y
        f.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_DOWN, f.global(bar, 100f).x, y))
        f.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_MOVE, f.global(bar, 900f).x, y))
        f.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_UP, f.global(bar, 900f).x, y))
        f.idle()
        assertEquals(false, f.moment.isLive())
    }
}
