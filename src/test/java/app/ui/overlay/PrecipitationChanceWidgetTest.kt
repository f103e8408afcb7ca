/*
 * Checks the HUD's precipitation chance widget. A forecast fed through the window fixture sets its
 * two button labels: a title by precipitation kind and the chance as a percentage. Other days or a
 * missing chance hide it.
 */
package app.ui.overlay

import app.WindowFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.gl.ui.Button
import yo.lib.mp.model.weather.MomentWeather

@RunWith(RobolectricTestRunner::class)
class PrecipitationChanceWidgetTest {
    private val f = WindowFixture()
    private val widget = f.screen.precipitationChanceController.container

    @After
    fun close() = f.close()

    private fun weather(mode: String?, probability: Float) = MomentWeather().apply {
        sky.precipitation.mode = mode
        sky.precipitation.probability = probability
    }

    /**
     * The widget's content is a layout container of buttons, read in order as title, then value.
     */
    private fun texts() = (widget.content as rs.lib.mp.ui.LayoutContainer).children.map { (it as Button).getLabel().text }

    @Test
    fun showsTheChanceOfTodaysPrecipitationTitledByItsKind() {
        assertFalse(widget.isVisible)
        f.forecast(6, weather("rain", 0.35f))
        // A probability of 0.35 shows as 35%, 1 as 100%, and a null mode gives the generic title.
        assertEquals(listOf("Rain chance", "35%"), texts())
        f.forecast(6, weather("snow", 1f))
        assertEquals(listOf("Snow chance", "100%"), texts())
        f.forecast(6, weather(null, 0.05f))
        assertEquals(listOf("Precipitation chance", "5%"), texts())
        assertEquals(true, widget.isVisible)
    }

    @Test
    fun hidesOnOtherDaysAndWithoutAChance() {
        f.forecast(6, weather("rain", 0.35f))
        f.moment.setLocalTimeMs(f.moment.getLocalTimeMs() + 24 * 3600_000L)
        f.moment.apply()
        f.idle()
        assertFalse(widget.isVisible)
        f.moment.goLive()
        f.moment.apply()
        // A NaN probability hides the widget even on today.
        f.forecast(6, weather("rain", Float.NaN))
        assertFalse(widget.isVisible)
    }
}
