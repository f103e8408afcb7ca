/*
 * Robolectric tests of DayTile on a phone-sized configuration, using ForecastPanelFixture's
 * ten-day strip, where each day's temperature is 10 plus the day index. They check today's and
 * later days' titles and texts, the colours of weekend titles, the lock on days past the panel's
 * range start, and the underline on tiles that are not selected.
 */
package app.dayview

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.Quad
import rs.lib.mp.pixi.Sprite
import text.TextLabel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DayTileTest {
    /**
     * The fixture's local times are milliseconds read as if they were GMT, so formatting them in
     * GMT gives the local date; the US locale fixes the day and month names.
     */
    private fun format(pattern: String, localTime: Long) =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(localTime)

    private fun DayTile.label(name: String) = find(name) as TextLabel
    private fun DayTile.icon() = find("sky_icon")!!

    @Test
    fun todayShowsItsDateAndOtherDaysTheirShortDateTemperatureAndIcon() {
        val f = ForecastPanelFixture(10f, 10)
        val today = f.tiles[0]
        assertEquals("Today", today.label("title").text)
        // Today's tile shows its date in the label that other tiles use for the temperature, and
        // it hides its icon.
        assertEquals(format("EEE, MMM d", f.todayStart), today.label("temperature").text)
        assertFalse(today.icon().isVisible)

        val tomorrow = f.tiles[1]
        assertEquals(format("EEE d", f.todayStart + DAY), tomorrow.label("title").text)
        // Day 1 has four intervals, each at 10 + i / 4 = 11 degrees, because of integer division.
        assertEquals("11°", tomorrow.label("temperature").text)
        assertTrue(tomorrow.icon().isVisible)
    }

    @Test
    fun theTemperatureIsTheDaysAtTheMomentsTimeOfDay() {
        // at 21:00 the 18-24 interval is half way to the next day's first, a degree warmer
        val f = ForecastPanelFixture(21f, 10)
        assertEquals("12°", f.tiles[1].label("temperature").text)
    }

    @Test
    fun weekendTitlesAreColoured() {
        val f = ForecastPanelFixture(10f, 10)
        f.stage.uiManager.setColor("minorColor", 0x888888)
        f.stage.validate()
        f.tiles.drop(1).forEach { tile ->
            val day = Calendar.getInstance(TimeZone.getTimeZone("GMT")).apply { timeInMillis = tile.moment.getLocalDay() }
            val weekend = day.get(Calendar.DAY_OF_WEEK).let { it == Calendar.SATURDAY || it == Calendar.SUNDAY }
            // Saturday and Sunday titles must be 0xFEDC8A, and other days must take the minorColor
            // just set to 0x888888.
            assertEquals(if (weekend) 0xFEDC8A else 0x888888, tile.label("title").color)
        }
    }

    @Test
    fun limitedDaysShowTheLockAndShowTheirWeatherAgainOnceFree() {
        val f = ForecastPanelFixture(10f, 10)
        // With the range start at 3, tile 4 lies past it and shows the lock in place of its
        // weather, while tile 2 keeps its icon; setting -1 lifts the limit.
        f.panel.rangeStartIndex = 3
        f.stage.validate()
        val limited = f.tiles[4]
        val lock = limited.find("hc")!!.let { it as rs.lib.mp.pixi.Container }.children.filterIsInstance<Sprite>().single()
        assertTrue(lock.isVisible)
        assertFalse(limited.label("temperature").isVisible)
        assertFalse(limited.icon().isVisible)
        assertTrue(f.tiles[2].icon().isVisible)

        f.panel.rangeStartIndex = -1
        f.stage.validate()
        assertTrue(f.tiles[4].icon().isVisible)
        // Once tile 4 is free again, its temperature is 10 + 4 = 14.
        assertEquals("14°", f.tiles[4].label("temperature").text)
    }

    @Test
    fun theUnderlineMarksTheDaysThatAreNotSelected() {
        val f = ForecastPanelFixture(10f, 10)
        val underline = f.tiles[2].children.filterIsInstance<Quad>().single()
        assertTrue(underline.isVisible)
        // The underline sits on the tile's bottom edge.
        assertEquals(f.tiles[2].height - underline.height, underline.y)
        assertFalse(f.tiles[0].children.filterIsInstance<Quad>().single().isVisible)
    }
}
