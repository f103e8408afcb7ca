/*
 * Checks when the HUD clock's label shows the date and when it animates its columns. The test
 * changes forecasts, swipe pages and the view mode. It then reapplies the moment through
 * moveMoment, which idles the fixture so the controller has reacted before each assert.
 */
package app.ui.overlay

import app.WindowFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.weather.MomentWeather

/** The HUD's clock: when it shows the date and animates its columns. */
@RunWith(RobolectricTestRunner::class)
class TimeIndicatorControllerTest {
    private val f = WindowFixture()
    private val label = f.screen.timeIndicatorController.getView().timeLabel

    @After
    fun close() = f.close()

    private fun moveMoment(days: Int) {
        // Shifts the local time by whole days of 24 * 3600_000 ms each; with 0, it only reapplies
        // the moment so the label is checked again after other changes.
        f.moment.setLocalTimeMs(f.moment.getLocalTimeMs() + days * 24 * 3600_000L)
        f.moment.apply()
        f.idle()
    }

    @Test
    fun showsTheDateInViewMode2WhenBrowsingASwipedHudAndInTheLongTermForecast() {
        moveMoment(0)
        assertEquals(listOf(false, true), listOf(label.isDateVisible, label.isAnimateColumn))

        // Forecasts are set first and take effect only at the following moveMoment(0), since the
        // label is rechecked when the moment is applied.
        f.forecast(3, MomentWeather(), MomentWeather(), MomentWeather())
        f.forecast(12, MomentWeather(), MomentWeather(), MomentWeather())
        moveMoment(0)
        assertEquals(true, label.isDateVisible)
        // Replacing the entries at 3 with a single one hides the date again.
        f.forecast(3, MomentWeather())
        moveMoment(0)
        assertEquals(false, label.isDateVisible)

        moveMoment(1)
        // After moving a day on, turning the swiped HUD to page 1 shows the date, and showing the
        // swipe view again hides it.
        f.screen.getSwipeView().swipeController.setCurrentPage(1)
        assertEquals(true, label.isDateVisible)
        f.screen.getSwipeView().show()
        assertEquals(false, label.isDateVisible)

        f.win.setMode(2)
        moveMoment(-1)
        // In view mode 2 the label is the reverse of the start: the date shows and the columns do
        // not animate.
        assertEquals(listOf(true, false), listOf(label.isDateVisible, label.isAnimateColumn))
    }
}
