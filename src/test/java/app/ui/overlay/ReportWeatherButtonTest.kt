/*
 * Checks the report-weather button on the HUD. It shows only for the selected home location, on
 * today, with the user option on and in the window's default mode, and a tap runs the window's
 * report action. Selection and option are global, so close puts them back before closing the
 * fixture.
 */
package app.ui.overlay

import app.WindowFixture
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.UserWeatherOptions

/** The HUD's report-weather button, for the home location or another. */
@RunWith(RobolectricTestRunner::class)
class ReportWeatherButtonTest {
    private val f = WindowFixture()
    private val button = f.screen.reportWeatherButton

    @After
    fun close() {
        YoModel.locationManager.repository.selectedId = null
        UserWeatherOptions.isReportButtonVisible = true
        f.close()
    }

    private fun select(id: String?) {
        // Setting the id alone changes nothing on screen; apply and idle make the HUD react.
        YoModel.locationManager.repository.selectedId = id
        YoModel.locationManager.apply()
        f.idle()
    }

    @Test
    fun showsForTheHomeLocationTodayAndRunsTheWindowsReportAction() {
        select("gn:2643743")
        assertFalse(button.isVisible)
        select("#home")
        assertTrue(button.isVisible)

        var reported = false
        f.win.actions.reportWeather = { reported = true }
        // The screen is invalidated and idled after the action is replaced and before the tap.
        f.screen.invalidate()
        f.idle()
        f.tap(button)
        assertTrue(reported)
    }

    @Test
    fun hidesForOtherDaysTheOptionOffAndTheWindowsOtherModes() {
        select("#home")
        f.moment.setLocalTimeMs(f.moment.getLocalTimeMs() + 24 * 3600_000L)
        f.moment.apply()
        f.idle()
        assertFalse(button.isVisible)
        f.moment.goLive()
        f.moment.apply()
        f.idle()
        assertTrue(button.isVisible)

        UserWeatherOptions.isReportButtonVisible = false
        f.idle()
        assertFalse(button.isVisible)
        UserWeatherOptions.isReportButtonVisible = true
        // In window mode 2 the button stays hidden even after the home location is selected again.
        f.win.setMode(2)
        select("#home")
        assertFalse(button.isVisible)
    }
}
