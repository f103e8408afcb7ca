/*
 * Tests the surprise menu, a dialog reached from the overflow menu's header, over the village
 * landscape after giving its manifest a name and one landscape-specific item. The weather helper
 * replaces the location's forecast with a single interval of chosen clouds and dispatches a full
 * location change, so the menu is rebuilt against that sky. Each pick reopens the dialog, clicks
 * an item by label and checks the landscape, mode or link it leads to. The finally block undoes
 * the manifest and forecast edits because those objects are shared beyond this test.
 */
package app.home2

import android.app.AlertDialog
import android.content.Intent
import core.ErrorReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import rs.lib.mp.event.DeltaEvent
import time.DateUtils
import yo.activity.AppStart
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuUi
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.WeatherInterval

@RunWith(RobolectricTestRunner::class)
class SurpriseMenuControllerTest {
    @After
    fun enableDiagnostics() = ErrorReporter.setEnabled(true)

    /**
     * Opens the overflow popup, clicks its surprise control, and returns the newest AlertDialog as
     * the surprise menu.
     */
    private fun AppStart.openSurprise(): AlertDialog {
        fragment.overflowMenuController.open()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.surprise).performClick()
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    private fun AlertDialog.labels() = (0 until listView.adapter.count).map { (listView.adapter.getItem(it) as MenuItem).label }

    /**
     * Opens a fresh dialog for every pick; the label must be offered under the current weather,
     * because indexOf gives -1 when it is missing.
     */
    private fun AppStart.pick(label: String) {
        val dialog = openSurprise()
        shadowOf(dialog).clickOnItem(dialog.labels().indexOf(label))
        idle()
    }

    private val AppStart.landscapeId get() = fragment.win.gl.landscapeView.landscape?.id

    /**
     * The interval runs from one hour ago to five hours ahead (start = now - 1 h, end = start + 6
     * h), so the current time falls inside it.
     */
    private fun AppStart.weather(clouds: String) {
        val start = DateUtils.getGmtNow() - 3600_000L
        fragment.win.model.location.weather.forecast.forecastIntervals =
            listOf(WeatherInterval(start, start + 6 * 3600_000L, MomentWeather().apply { sky.clouds.value = clouds }))
        // The delta marks everything as changed, so listeners refresh fully rather than only the
        // weather.
        fragment.win.model.location.onChange.dispatch(DeltaEvent("change", LocationDelta().apply { all = true }))
        idle()
    }

    @Test
    fun itemsOfTheLandscapeAndTheModes_amelieOnlyWhenCloudy() {
        val app = AppStart()
        val village = LandscapeInfoCollection.get("com.yowindow.village")!!
        village.manifest.name = "Village"
        village.manifest.surpriseMenuUi = LandscapeSurpriseMenuUi(listOf(LandscapeSurpriseMenuUi.Item("com.yowindow.balloon", "Balloon", "\uD83C\uDF88")))
        try {
            app.weather("clear")
            val labels = app.openSurprise().labels()
            // Under a clear sky, Amelie is absent and the landscape's own item comes first, ahead
            // of the fixed entries.
            assertEquals(listOf("Balloon", "Football", "Fiesta", "Snow Globus - Ad"), labels)
            // Fair clouds are already enough to add Amelie.
            app.weather("fair")
            assertTrue("Amelie" in app.openSurprise().labels())

            app.pick("Balloon")
            assertEquals("com.yowindow.balloon", app.landscapeId)
            app.pick("Fiesta")
            assertEquals("fiesta", app.landscapeId)
            app.pick("Amelie")
            assertEquals("amelie", app.landscapeId)
            app.pick("Football")
            assertNotNull(app.fragment.win.challengeFeature.footballMode)
            app.pick("Snow Globus - Ad")
            val link = shadowOf(app.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, link.action)
            assertTrue(link.dataString!!.endsWith("com.snowglobus.android"))
        } finally {
            // Clears the edits to the shared village manifest and forecast even when an assertion
            // above fails.
            village.manifest.surpriseMenuUi = null
            village.manifest.name = null
            app.fragment.win.model.location.weather.forecast.forecastIntervals = emptyList()
        }
    }
}
