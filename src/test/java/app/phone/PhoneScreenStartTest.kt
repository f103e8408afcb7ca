/*
 * Builds the app through AppStart and inspects its phone HUD as a tree of display objects, finding
 * the first node of a type by a pre-order walk. Gestures are converted from a node's local
 * coordinates to global ones and dispatched to the stage. idle() both drains the app's queue and
 * validates the stage, so sizes and positions are current before they are read.
 */
package app.phone

import app.timebar.TimeBar
import badge.BadgeContainer
import core.ErrorReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.RsMotionEvent
import yo.activity.AppStart
import yo.lib.gl.ui.TemperatureIndicator
import yo.lib.gl.ui.TimeIndicator
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** The phone's HUD as the app's start makes it, portrait 320x470. */
@RunWith(RobolectricTestRunner::class)
class PhoneScreenStartTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own app built here.
     */
    private val app = AppStart()
    private val win = app.fragment.win
    private val hud = win.gl.hud as PhoneScreen

    @After
    fun enableDiagnostics() = ErrorReporter.setEnabled(true)

    private fun all(o: DisplayObject): List<DisplayObject> = listOf(o) + ((o as? Container)?.children?.flatMap { all(it) } ?: emptyList())

    private inline fun <reified T : DisplayObject> find(): T? = all(hud).filterIsInstance<T>().firstOrNull()

    private fun global(o: DisplayObject, x: Float, y: Float) = Point(x, y).also { o.localToGlobal(it, it) }

    private fun motion(action: Int, p: Point) = win.gl.stage.dispatchMotion(RsMotionEvent(action, p.x, p.y))

    private fun idle() {
        app.idle()
        win.gl.stage.validate()
    }

    @Test
    fun theClockShowsTheTimeThatTheTimeBarIsDraggedTo() {
        val bar = find<TimeBar>()!!
        motion(RsMotionEvent.ACTION_DOWN, global(bar, bar.width / 2, bar.height / 2))
        motion(RsMotionEvent.ACTION_MOVE, global(bar, bar.width - 20f, bar.height / 2))
        motion(RsMotionEvent.ACTION_UP, global(bar, bar.width - 20f, bar.height / 2))
        idle()
        val moment = win.model.momentModel.moment
        // The local time is formatted in GMT so the device's default zone adds no further offset;
        // endsWith allows the indicator to show text before the time.
        val time = SimpleDateFormat("HH:mm", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(moment.localTimeMs)
        assertTrue(!moment.isLive() && find<TimeIndicator>()!!.text.endsWith(time))
    }

    @Test
    fun aTapOnTheTemperatureOpensTheFolderWhichStandsClearOfTheClock() {
        val header = find<TemperatureIndicator>()!!
        val clock = find<TimeIndicator>()!!
        val headerLeft = global(header, 0f, 0f).x
        val clockRight = global(clock, clock.width, 0f).x
        // The clock's right edge must not pass the header's left edge, and the header must end
        // within the HUD's width.
        assertTrue("clock to $clockRight, header from $headerLeft", clockRight <= headerLeft)
        assertTrue(headerLeft + header.width <= hud.width)

        motion(RsMotionEvent.ACTION_DOWN, global(header, 2f, 2f))
        motion(RsMotionEvent.ACTION_UP, global(header, 2f, 2f))
        idle()
        assertTrue(hud.inspectorFolderController.folder.isOpen)
    }

    @Test
    fun theBadgeRowTakesTheHuntsBadgeAboveTheFooter() {
        val row = find<BadgeContainer>()!!
        // The row has zero height while it shows no badge; enabling the egg hunt adds one, and the
        // row's bottom must then meet the landscape view's bottom edge.
        assertEquals(0f, row.height)
        win.gl.features.eggHunt.setEnabled(true)
        idle()
        assertTrue(row.height > 0f)
        assertEquals(win.gl.landscapeView.height, row.y + row.height)
    }
}
