/*
 * Robolectric tests of ForecastPanel, driven through ForecastPanelFixture. They check how many
 * tiles the panel makes and how wide they are for each stage shape and device qualifier. They
 * check how taps, drags, D-pad keys and moment changes move the selection. They also check how the
 * panel re-reads the forecast when the location, the unit system or the day changes. A tile counts
 * as selected when its single underline Quad is hidden.
 */
package app.dayview

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.RsKeyEvent
import text.TextLabel
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ForecastPanelTest {
    private fun ForecastPanelFixture.selected() = tiles.indexOfFirst { it.isSelected() }

    private fun DayTile.isSelected() = children.filterIsInstance<rs.lib.mp.pixi.Quad>().single().isVisible.not()

    /**
     * This is the tile's left edge in stage coordinates, so scrolling the strip shows up as a
     * shifted or negative x.
     */
    private fun DayTile.globalX() = Point(0f, 0f).also { localToGlobal(it, it) }.x

    // Job 1: tiles from the width and the device

    @Test
    fun aTilePerForecastDayWithHalfATilePeekingWhenTheyDoNotFit() {
        val f = ForecastPanelFixture(10f, 10)
        // landscape: 114 px tiles, 8 whole ones and a half across 1000 px
        assertEquals(10, f.tiles.size)
        // The tile size is stretched so that 8.5 tiles span exactly 1000 px, which is about 117.6
        // px each.
        f.tiles.forEach { assertEquals(1000f / 8.5f, it.width, 1f) }
        // Tiles sit end to end from x = 0, so the last tile's right edge equals the sum of all the
        // widths.
        assertEquals(f.tiles.sumOf { it.width.toDouble() }.toFloat(), f.tiles.last().x + f.tiles.last().width, 0.01f)
    }

    @Test
    fun aPageOfTilesFillsTheWidthWhenAllFit() {
        val f = ForecastPanelFixture(10f, 5)
        // Five forecast days still give eight tiles, because eight tiles of 125 px fill the 1000
        // px width exactly.
        assertEquals(8, f.tiles.size)
        f.tiles.forEach { assertEquals(125f, it.width, 0.01f) }
    }

    @Test
    fun portraitFitsFewerTiles() {
        // portrait: 94 px tiles, 5 in 600 px
        assertEquals(5, ForecastPanelFixture(10f, 5, width = 600f, stageHeight = 1000f).tiles.size)
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun compactDevicesUseSmallerTiles() {
        // compact: 74 px tiles, 13 in 1000 px, and a 48 px tall strip
        val f = ForecastPanelFixture(10f, 5)
        assertEquals(13, f.tiles.size)
        assertEquals(48f, f.panel.height)
    }

    // Job 3: selecting days

    @Test
    fun tappingATileSelectsItsDayAndTodayGoesBackToNow() {
        val f = ForecastPanelFixture(10f, 10)
        assertEquals(0, f.selected())
        val tileWidth = f.tiles[0].width
        // Tapping at 3.5 tile widths hits the middle of tile 3, which selects day 3 and leaves
        // live; tapping tile 0 (today) returns the moment to live.
        f.tap(3.5f * tileWidth)
        assertFalse(f.panel.moment.isLive())
        assertEquals(f.todayStart + 3 * DAY, f.panel.moment.getLocalDay())
        assertEquals(3, f.selected())
        f.tap(0.5f * tileWidth)
        assertTrue(f.panel.moment.isLive())
        assertEquals(0, f.selected())
    }

    @Test
    fun aDragScrollsTheStripInsteadOfSelecting() {
        val f = ForecastPanelFixture(10f, 10)
        // A down at 600, a move to 400 and an up form a 200 px drag, so no day is selected, the
        // moment stays live, and tile 0 scrolls left of the stage.
        f.motion(0, 600f)
        f.motion(2, 400f)
        f.motion(1, 400f)
        assertTrue(f.panel.moment.isLive())
        assertTrue(f.tiles[0].globalX() < 0f)
    }

    @Test
    fun theSelectionFollowsTheMomentAndIsScrolledIntoView() {
        val f = ForecastPanelFixture(10f, 10)
        f.panel.scrollToSelected = true
        f.panel.moment.setLocalDay(f.todayStart + 9 * DAY)
        f.panel.moment.apply()
        f.stage.validate()
        assertEquals(9, f.selected())
        val tile = f.tiles[9]
        // The 1000.5 bound leaves half a pixel of slack for rounding at the right edge.
        assertTrue(tile.globalX() >= 0f && tile.globalX() + tile.width <= 1000.5f)
    }

    // Job 4: D-pad

    private fun ForecastPanelFixture.key(keyCode: Int, repeat: Int = 0) {
        stage.dispatchKey(RsKeyEvent(RsKeyEvent.ACTION_DOWN, keyCode, repeat))
        stage.validate()
    }

    @Test
    fun dpadMovesADayAndBackPastTodayGoesLive() {
        val f = ForecastPanelFixture(10f, 10)
        f.panel.isFocused = true
        // Key codes 22 and 21 are Android's D-pad right and left. Two presses of right select day
        // 2; pressing left from day 1 goes back to today, which is live.
        f.key(22)
        f.key(22)
        assertEquals(f.todayStart + 2 * DAY, f.panel.moment.getLocalDay())
        assertEquals(2, f.selected())
        f.key(21)
        assertEquals(f.todayStart + DAY, f.panel.moment.getLocalDay())
        f.key(21)
        assertTrue(f.panel.moment.isLive())
        assertEquals(0, f.selected())
    }

    @Test
    fun dpadLeftWhenLiveMovesTheFocusLeft() {
        val f = ForecastPanelFixture(10f, 10)
        val left = UiControl().apply { isFocusable = true; setSize(100f, 70f) }
        f.stage.addChild(left)
        // The panel is placed to the right of the focusable control, so a left key on the live
        // strip moves the focus to that control.
        f.panel.x = 150f
        f.panel.isFocused = true
        f.key(21)
        assertTrue(left.isFocused)
    }

    // Job 5: re-reading the forecast

    private fun ForecastPanelFixture.temperature(i: Int) = (tiles[i].find("temperature") as TextLabel).text

    @Test
    fun theStripRereadsTheForecastWhenTheLocationOrTheOptionsChange() {
        val f = ForecastPanelFixture(10f, 10)
        assertEquals("11°", f.temperature(1))
        // Every interval's weather is raised by 5 degrees in place; the change event then makes
        // the strip re-read the forecast, and day 1 goes from 11 to 16.
        f.location.weather.forecast.forecastIntervals = f.location.weather.forecast.forecastIntervals.onEach {
            it.weather.temperature += 5f
        }
        f.locationChanged()
        assertEquals("16°", f.temperature(1))

        // With US units, the text changes once the looper runs: 16 °C becomes 16 × 9/5 + 32 =
        // 60.8, shown as 61°. The finally block restores metric units for other tests.
        units.Units.setUnitSystem(units.Units.US)
        try {
            shadowOf(Looper.getMainLooper()).idle()
            f.stage.validate()
            assertEquals("61°", f.temperature(1))
        } finally {
            units.Units.setUnitSystem(units.Units.METRIC)
        }
    }

    @Test
    fun theStripTurnsToTheNewDayJustAfterMidnight() {
        // Local time starts two seconds before midnight, so after five seconds of looper time,
        // tile 0 must show the day that tile 1 showed before.
        val f = ForecastPanelFixture(24f - 2f / 3600f, 10)
        val firstDay = f.tiles[1].moment.getLocalDay()
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        f.stage.validate()
        assertEquals(firstDay, f.tiles[0].moment.getLocalDay())
    }
}
