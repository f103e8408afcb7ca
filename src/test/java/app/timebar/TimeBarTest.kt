/*
 * Checks the time bar from TimeBarFixture in four groups: time to x and back, scrubbing the moment
 * by drag and tap, stepping it with D-pad keys, and the header's labels, now line, stripe and
 * lock. With the default 1000 px width, times span x 50 to 950. Today runs from now to midnight,
 * while another day shows all 24 hours. Tests change the moment, locale or clock setting, validate
 * the stage and compare against timeToX, xToTime or the moment's local time.
 */
package app.timebar

import android.os.Looper
import android.provider.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.pixi.Quad
import rs.lib.mp.pixi.RsKeyEvent
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.getSprite
import text.TextLabel
import yo.lib.mp.gl.core.GlCore
import java.time.Duration
import java.util.Locale
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class TimeBarTest {
    /**
     * Captured so that a test switching to a right-to-left locale leaves the default as it found
     * it.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() {
        Locale.setDefault(defaultLocale)
    }

    private fun assertTime(expected: Long, actual: Long) {
        // Three minutes of slack absorbs the rounding of x back to time; the message gives the
        // miss in minutes.
        assertTrue("expected $expected, was $actual (${(actual - expected) / 60000f} min off)", abs(actual - expected) < 3 * MINUTE)
    }

    private fun TimeBarFixture.showDay(localTime: Long) {
        // The bar lays out the new day only after the moment is applied, the bar invalidated and
        // the stage validated, in that order.
        moment.localTimeMs = localTime
        moment.apply()
        bar.invalidateAll()
        stage.validate()
    }

    // Job 1: time to x and back

    @Test
    fun anotherDaySpansTheFullDayAcrossThePaddedWidth() {
        val f = TimeBarFixture(10f)
        val noon = f.todayStart + 2 * DAY + 12 * HOUR
        f.showDay(noon)
        // 24 hours over 900 px is 37.5 px an hour, so noon is 50 + 12 * 37.5 = 500 and the day's
        // start is the left padding, 50.
        assertEquals(500f, f.bar.timeToX(noon), 0.01f)
        assertEquals(50f, f.bar.timeToX(f.todayStart + 2 * DAY), 0.01f)
        assertTime(noon, f.bar.xToTime(500f))
    }

    @Test
    fun todayStretchesTheRestOfTheDayWhenMoreThanTheVisibleHoursRemain() {
        val f = TimeBarFixture(6f)
        // At 6 o'clock 18 hours remain, spread from 50 to 950 at 50 px an hour, so x 500 is 450 /
        // 50 = 9 hours after now.
        assertEquals(50f, f.bar.timeToX(f.localNow), 0.5f)
        assertEquals(950f, f.bar.timeToX(f.todayStart + DAY - 1), 0.5f)
        assertTime(f.localNow + 9 * HOUR, f.bar.xToTime(500f))
    }

    @Test
    fun todayKeepsFixedHoursWhenFewRemainAndShowsTomorrowAfterTheGap() {
        val f = TimeBarFixture(20f)
        // 15 visible hours over 900 px: 60 px an hour, the last 4 hours right-aligned
        assertEquals(710f, f.bar.timeToX(f.localNow), 0.5f)
        assertEquals(950f, f.bar.timeToX(f.todayStart + DAY - 1), 0.5f)
        // At 60 px an hour, 770 is one hour right of now at 710.
        assertTime(f.localNow + HOUR, f.bar.xToTime(770f))

        f.bar.setTomorrowEnabled(true)
        f.stage.validate()
        // today starts at the left padding; tomorrow after two paddings and the 12 px separator,
        // at the full-day width of 900 / 24 px an hour
        assertEquals(50f, f.bar.timeToX(f.localNow), 0.5f)
        // That puts tomorrow at 402; two hours at 37.5 px add 75.
        val tomorrowX = 50f + 240f + 100f + 12f
        assertEquals(tomorrowX + 2 * 37.5f, f.bar.timeToX(f.todayStart + DAY + 2 * HOUR), 0.5f)
        assertTime(f.todayStart + DAY + 2 * HOUR, f.bar.xToTime(tomorrowX + 2 * 37.5f))
        // x 300 falls in the gap between the days and maps to tomorrow's start.
        assertEquals(f.todayStart + DAY, f.bar.xToTime(300f))
    }

    @Test
    fun rightToLeftMirrorsTheCursor() {
        Locale.setDefault(Locale("ar"))
        val f = TimeBarFixture(10f)
        val noon = f.todayStart + DAY + 12 * HOUR
        f.showDay(noon)
        // With an Arabic locale the bar is mirrored, so noon, 500 from the left, sits at 1000 -
        // 500.
        assertEquals(1000f - 500f, f.bar.getDayPicker().x, 0.5f)
    }

    // Job 2: dragging and tapping

    @Test
    fun draggingScrubsTheMomentToTheTimeUnderTheFinger() {
        val f = TimeBarFixture(6f)
        f.drag(300f, 500f)
        assertFalse(f.moment.isLive())
        assertTime(f.bar.xToTime(500f), f.moment.localTimeMs)
        assertEquals(f.bar.timeToX(f.moment.localTimeMs), f.bar.getDayPicker().x, 1f)
    }

    @Test
    fun tapJumpsToTheTappedTime() {
        val f = TimeBarFixture(6f)
        f.tap(700f)
        assertFalse(f.moment.isLive())
        assertTime(f.bar.xToTime(700f), f.moment.localTimeMs)
    }

    @Test
    fun tapOrDragAtOrBeforeNowGoesLive() {
        val f = TimeBarFixture(6f)
        f.tap(700f)
        // 45 is left of now at 50, so the tap returns the moment to live.
        f.tap(45f)
        assertTrue(f.moment.isLive())

        f.tap(700f)
        f.drag(300f, 10f)
        assertTrue(f.moment.isLive())
    }

    @Test
    fun aScrollBeforeTheDragStartsBlocksTheDrag() {
        val f = TimeBarFixture(6f)
        f.motion(RsMotionEvent.ACTION_DOWN, 300f)
        // A move flagged as a scroll after the press keeps the following move from dragging, so
        // the moment stays live.
        f.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_MOVE, 400f, 40f).apply { scroll = true })
        f.motion(RsMotionEvent.ACTION_MOVE, 500f)
        f.motion(RsMotionEvent.ACTION_UP, 500f)
        assertTrue(f.moment.isLive())
    }

    // Job 3: D-pad

    private fun TimeBarFixture.key(keyCode: Int, repeat: Int = 0) {
        stage.dispatchKey(RsKeyEvent(RsKeyEvent.ACTION_DOWN, keyCode, repeat))
        stage.validate()
    }

    @Test
    fun dpadStepsHalfAnHourThenAnHourOnRepeatAndGoesLiveAtNow() {
        val f = TimeBarFixture(6f)
        f.bar.setFocused(true)
        // Key 22 steps 30 minutes later, and with repeat set the step is an hour, so two presses
        // give 90 minutes. Key 21 steps back the same way, and reaching now makes the moment live
        // again.
        f.key(22)
        assertTime(f.localNow + 30 * MINUTE, f.moment.localTimeMs)
        f.key(22, repeat = 1)
        assertTime(f.localNow + 90 * MINUTE, f.moment.localTimeMs)
        assertEquals(f.bar.timeToX(f.moment.localTimeMs), f.bar.getDayPicker().x, 1f)
        f.key(21, repeat = 1)
        assertTime(f.localNow + 30 * MINUTE, f.moment.localTimeMs)
        f.key(21)
        assertTrue(f.moment.isLive())
        assertEquals(f.bar.timeToX(f.localNow), f.bar.getDayPicker().x, 1f)
    }

    @Test
    fun dpadLeftOnALiveMomentMovesTheFocusLeft() {
        val f = TimeBarFixture(6f)
        val left = UiControl().apply { isFocusable = true; setSize(100f, 80f) }
        f.stage.addChild(left)
        // The focusable control spans x 0 to 100 and the bar starts at 150, so the control lies to
        // the bar's left. On a live moment key 21 gives it the focus instead of moving time.
        f.bar.x = 150f
        f.bar.setFocused(true)
        f.key(21)
        assertTrue(f.moment.isLive())
        assertTrue(left.isFocused)
        assertFalse(f.bar.isFocused)
    }

    // Job 4: hour labels

    private fun TimeBarFixture.visibleLabels() =
        bar.getDateHeader().labelLayer.children.filter { it.isVisible }.map { it as TextLabel }.sortedBy { it.x }

    @Test
    fun todayLabelsCollideNeitherWithEachOtherNorWithNow() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.System.putString(resolver, Settings.System.TIME_12_24, "12")
        // 6.2 puts now between hour marks, so labels next to it must be dropped to keep clear of
        // it.
        val f = TimeBarFixture(6.2f)
        val labels = f.visibleLabels()
        assertTrue(labels.size > 10)
        labels.zipWithNext { a, b -> assertTrue("${a.text} overlaps ${b.text}", a.x + a.width <= b.x) }
        val nowX = f.bar.timeToX(f.localNow)
        labels.forEach { assertTrue("${it.text} covers now", it.x > nowX || it.x + it.width < nowX) }
        // The last label is the day's closing midnight in 12-hour form.
        assertEquals("12 am", labels.last().text)
    }

    @Test
    fun otherDaysShowQuarterDayLabelsInTheClockFormat() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.System.putString(resolver, Settings.System.TIME_12_24, "24")
        val f = TimeBarFixture(10f)
        f.showDay(f.todayStart + DAY + 9 * HOUR)
        // Another day gets a label every six hours, both ends included.
        assertEquals(listOf("0:00", "6:00", "12:00", "18:00", "24:00"), f.visibleLabels().map { it.text })

        Settings.System.putString(resolver, Settings.System.TIME_12_24, "12")
        // The changed clock setting shows only after invalidateAll and validate.
        f.bar.invalidateAll()
        f.stage.validate()
        assertEquals(listOf("12 am", "6 am", "12 pm", "6 pm", "12 am"), f.visibleLabels().map { it.text })
    }

    @Test
    fun theNowLineShowsOnlyWhenTodayIsScrubbedAwayFromNow() {
        val f = TimeBarFixture(6f)
        val nowLine = f.bar.getDateHeader().children.filterIsInstance<Quad>().single()
        assertFalse(nowLine.isVisible)
        f.tap(700f)
        assertTrue(nowLine.isVisible)
        // The now line is the header's single quad, and its centre must lie within half its width,
        // plus 0.5 px, of now's x.
        assertEquals(f.bar.timeToX(f.localNow), nowLine.x + nowLine.width / 2, nowLine.width / 2 + 0.5f)
    }

    @Test
    fun theHeaderLaysOutAndTakesStyleChangesBeforeItsStripeIsSet() {
        val f = TimeBarFixture(6f, stripe = false)
        f.tap(700f)
        f.stage.uiManager.setColor("minorColor", 0x888888)
        val stripe = GlCore.getInstance().uiAtlas.getSprite("time-stripe")
        f.bar.getDateHeader().setStripe(stripe)
        f.stage.validate()
        val nowLine = f.bar.getDateHeader().children.filterIsInstance<Quad>().single()
        assertTrue(nowLine.isVisible)
        // A stripe set after the first layout still sizes the now line, one pixel shorter than the
        // stripe.
        assertEquals(stripe.height - 1, nowLine.height)
    }

    @Test
    fun aBarOffTheStageTakesTheMinuteTickAndPlacesItsCursorWhenBack() {
        val f = TimeBarFixture(6f)
        f.stage.removeChild(f.bar)
        // Two minutes pass while the bar is off the stage; once it is back, validate places the
        // cursor at the new now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        f.stage.addChild(f.bar)
        f.stage.validate()
        assertEquals(f.bar.timeToX(f.localNow), f.bar.getDayPicker().x, 1f)
    }

    @Test
    fun theLockShowsFromTheHighlightDaysOn() {
        val f = TimeBarFixture(10f)
        f.bar.setHighlightDays(2)
        f.showDay(f.todayStart + DAY + 12 * HOUR)
        fun lock() = f.bar.children.filterIsInstance<Button>().singleOrNull()
        // A day before the highlight days has no visible lock, whether none exists or it is
        // hidden.
        assertTrue(lock() == null || !lock()!!.isVisible)
        f.showDay(f.todayStart + 2 * DAY + 12 * HOUR)
        assertTrue(lock()!!.isVisible)
        assertEquals("Weather forecast is limited", lock()!!.getLabel().text)
    }
}
