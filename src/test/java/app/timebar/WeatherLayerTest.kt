/*
 * Checks the time bar's weather layer, whose children are forecast icons. There is one icon per
 * forecast interval, filler icons between them, and a live icon named icon_live at now. Each test
 * sets intervals through the fixture's forecast, starting ten minutes before now, then reads the
 * visible icons left to right.
 */
package app.timebar

import time.DateUtils
import forecasticon.ForecastIcon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherLayerTest {
    private fun TimeBarFixture.visibleIcons() =
        bar.getWeatherLayer().children.map { it as ForecastIcon }.filter { it.isVisible }.sortedBy { it.x }

    private fun TimeBarFixture.liveIcon() = bar.getWeatherLayer().getChildByNameOrNull("icon_live") as ForecastIcon

    /**
     * Ten minutes before now, so the first interval already covers now and feeds the live icon.
     */
    private val start get() = DateUtils.currentTimeMillis() - 10 * MINUTE

    @Test
    fun anIconPerIntervalWithFillersBetweenAndTheLiveIconAtNow() {
        val f = TimeBarFixture(6f)
        f.forecast(start, 180, "overcast", "rain", "partlyCloudy", "snow", "mostlyCloudy", "overcast")
        val icons = f.visibleIcons()
        assertEquals(f.liveIcon(), icons.first())
        // The live icon's centre sits 2 px left of now's x, give or take 1 px.
        assertEquals(f.bar.timeToX(f.localNow), f.liveIcon().x + f.liveIcon().width / 2 + 2, 1f)
        // Collapses runs of equal skies, so overcast, overcast, rain gives overcast, rain, and
        // fillers repeating an interval's sky count once.
        val skies = icons.map { it.now }.fold(listOf<String?>()) { runs, sky -> if (runs.lastOrNull() == sky) runs else runs + sky }
        assertEquals(listOf("overcast", "rain", "partlyCloudy", "snow", "mostlyCloudy", "overcast"), skies)
        // Beyond the six distinct runs, more than three further icons must be present, and these
        // are the fillers.
        assertTrue("fillers between the interval icons", icons.size > skies.size + 3)
        icons.zipWithNext { a, b -> assertTrue("${a.now} overlaps ${b.now}", a.x + a.width <= b.x + 0.5f) }
        assertEquals("weatherLayer", f.bar.getWeatherLayer().name)
    }

    @Test
    fun theLiveIconStaysAfterARelayout() {
        val f = TimeBarFixture(6f)
        f.forecast(start, 180, "rain", "overcast")
        f.bar.invalidateAll()
        f.stage.validate()
        assertTrue(f.liveIcon().isVisible)
        assertEquals("rain", f.liveIcon().now)
    }

    @Test
    fun overlappingIconsGiveWayToTheMoreImportant() {
        val f = TimeBarFixture(6f)
        // half-hour intervals are 25 px apart, closer than the 32 px icons
        f.forecast(start, 30, "overcast", "overcast", "overcast", "overcast", "partlyCloudy", "rain", "overcast", "overcast", "overcast", "overcast")
        val icons = f.visibleIcons()
        // the rain keeps its place and the partly cloudy sky before it gives way
        val rain = icons.single { it.now == "rain" }
        // Rain is the sixth half-hour interval, starting 5 * 30 - 10 = 140 minutes after now, and
        // its icon is centred on that start.
        assertEquals(f.bar.timeToX(f.localNow + 140 * MINUTE), rain.x + rain.width / 2, 1f)
        assertTrue(icons.none { it.now!!.startsWith("partlyCloudy") })
        icons.zipWithNext { a, b -> assertTrue("${a.now} overlaps ${b.now}", a.x + a.width <= b.x + 0.5f) }
    }

    @Test
    fun equalNeighboursMergeKeepingTheHighestTemperature() {
        val f = TimeBarFixture(6f)
        // hourly, 10 to 18 degrees, all overcast: one interval icon, then fillers to the day's end
        f.forecast(start, 60, "rain", "overcast", "overcast", "overcast", "overcast", "overcast", "overcast", "overcast", "overcast")
        val overcast = f.visibleIcons().filter { it.now == "overcast" }
        // Intervals 1 to 8 carry 11 to 18 degrees; the merged icon shows the top value, 18.
        assertEquals(18f, overcast.first().getTemperatureMax())
    }
}
