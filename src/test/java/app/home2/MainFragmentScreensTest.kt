/*
 * Opens the main fragment's secondary screens and checks how each behaves: location search, radar,
 * weather settings, the weather report, settings results, help, share and wallpaper. The checks
 * cover the activities they start, the results they take back, and how back and immersive mode
 * behave. answer takes the next activity started for a result, feeds it a result code and data,
 * idles, and returns that activity's intent so the caller can check which screen it was. start
 * marks the open-any-landscape promo seen so it stays out of the way. tearDown restores the
 * location manager's fixed home and geolocation and selects "#home" again.
 */
package app.home2

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import app.parallax.SpeechBubble
import core.ErrorReporter
import locationsearch.LocationSearchClient
import locationsearch.LocationSearchFragment
import locationsearch.LocationSearchServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import yo.activity.AppStart
import app.ui.overlay.HudOverlayView
import rs.lib.mp.pixi.RsMotionEvent
import yo.app.R
import yo.host.ui.options.SettingsActivity
import yo.host.ui.options.WeatherSettingsActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.weather.WeatherManager
import yo.location.ui.mp.properties.LocationPropertiesActivity
import yo.radar.RadarActivity
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainFragmentScreensTest {
    @After
    fun tearDown() {
        ErrorReporter.setEnabled(true)
        val manager = YoModel.locationManager
        manager.fixedHomeId = null
        manager.isGeoLocationEnabled = true
        manager.selectLocation("#home")
    }

    private fun start(): AppStart {
        GeneralOptions.setWasOpenAnyLandscapeSeen(true)
        return AppStart()
    }

    /**
     * Null when the search fragment is not attached, which is how the tests see that the search
     * has closed.
     */
    private val AppStart.search get() = fragment.childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?

    private fun AppStart.nextStarted(): Intent = shadowOf(activity).nextStartedActivity

    /** The activity started for a result gives its result back. */
    private fun AppStart.answer(resultCode: Int, data: Intent?): Intent {
        // Throws if nothing was started for a result, so it must follow the call that opens the
        // screen.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, resultCode, data)
        idle()
        return started.intent
    }

    @Test
    fun theLocationSearchFindsPicksAndClosesAndTakesVoiceAndProperties() {
        // A local search server whose URL the client uses. It is stopped in finally.
        val server = LocationSearchServer()
        LocationSearchClient.serverUrl = server.start()
        try {
            val app = start()
            app.fragment.openLocationSearch()
            app.idle()
            // The search view's children by position: 0 is the query field, 1 is a row whose child
            // 1 is the voice button, and 2 is the results list.
            val root = app.search!!.requireView() as LinearLayout
            // voice search feeds the recognizer's text to the search
            (root.getChildAt(1) as LinearLayout).getChildAt(1).performClick()
            // The recognizer's results extra holds "Par", which the server answers with Paris.
            app.answer(Activity.RESULT_OK, Intent().putStringArrayListExtra("android.speech.extra.RESULTS", arrayListOf("Par")))
            // Results arrive asynchronously, so the test waits until the view model has some.
            app.waitFor { app.search!!.viewModel.results.isNotEmpty() }
            assertEquals(listOf("Paris"), app.search!!.viewModel.results.map { it.serverInfo.name })

            (root.getChildAt(0) as EditText).setText("lon")
            // Typing "lon" is awaited until London is the single result.
            app.waitFor { app.search!!.viewModel.results.size == 1 && app.search!!.viewModel.results[0].serverInfo.name == "London" }
            val list = root.getChildAt(2) as ListView
            assertEquals("London", list.adapter.getItem(0))
            // a long tap opens the location's properties, whose answer reads the search again
            list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
            val properties = app.answer(Activity.RESULT_OK, Intent().putExtra("locationId", "gn:2643743"))
            assertEquals(LocationPropertiesActivity::class.java.name, properties.component?.className)

            // the first home: London with the village, and the search closes
            list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
            app.idle()
            assertEquals("gn:2643743", app.fragment.win.model.location.mainId)
            assertEquals("gn:2643743", YoModel.locationManager.fixedHomeId)
            // The picked location is fixed as home and is given the village landscape.
            assertEquals("com.yowindow.village", LocationInfoCollection.get("gn:2643743").landscapeId)
            assertNull(app.search)

            // back closes a search that needs no home
            app.fragment.openLocationSearch()
            app.idle()
            assertNotNull(app.search)
            // Back closes the search because a home is already fixed.
            app.activity.onBackPressed()
            app.idle()
            assertNull(app.search)
        } finally {
            server.stop()
        }
    }

    @Test
    fun radarWeatherAndCurrentWeatherSettings() {
        val app = start()
        // The radar screen gets the location's latitude as an extra, matched within 0.001.
        app.fragment.openRadar()
        val radar = shadowOf(app.activity).nextStartedActivity
        assertEquals(RadarActivity::class.java.name, radar.component?.className)
        val info = app.fragment.win.model.location.requireInfo()
        assertEquals(info.latitude.toDouble(), radar.getDoubleExtra("latitude", 0.0), 0.001)

        app.fragment.openWeatherSettings()
        // Weather settings answering with result code 1 opens the "send_weather_dialog" fragment.
        assertEquals(WeatherSettingsActivity::class.java.name, app.answer(1, Intent()).component?.className)
        assertTrue(app.fragment.parentFragmentManager.findFragmentByTag("send_weather_dialog") != null)

        var changes = 0
        // Counts change events on the location manager. An OK result from current-weather settings
        // fires exactly one.
        YoModel.locationManager.onChange.add { changes++ }
        app.fragment.openCurrentWeatherSettings()
        app.answer(Activity.RESULT_OK, Intent())
        assertEquals(1, changes)
    }

    @Test
    fun theReportButtonOpensTheReportAndASentReportIsThanked() {
        val app = start()
        val button = (app.fragment.win.gl.hud as HudOverlayView).reportWeatherButton
        // Converts the local point (1, 1) of the report button to stage coordinates, then sends a
        // down and an up there as a tap.
        val p = rs.lib.mp.pixi.Point(1f, 1f).also { button.localToGlobal(it, it) }
        app.fragment.win.gl.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_DOWN, p.x, p.y))
        app.fragment.win.gl.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_UP, p.x, p.y))
        app.idle()
        val report = app.fragment.parentFragmentManager.findFragmentByTag("send_weather_dialog") as androidx.fragment.app.DialogFragment
        val dialog = report.requireDialog() as androidx.appcompat.app.AlertDialog
        // Row 3 of the report list sets the user's weather to "rain", and a single speech bubble
        // with text then appears in the GL view.
        dialog.listView.performItemClick(null, 3, 0)
        app.idle()
        assertEquals("rain", WeatherManager.userWeather.weatherId)
        val bubble = app.fragment.win.gl.children.filterIsInstance<SpeechBubble>().single()
        assertTrue(bubble.textField().text.isNotEmpty())
    }

    @Test
    fun anEggHuntHintShowsInTheHudsBubble() {
        val app = start()
        // A hint from the win callbacks shows its exact text in the HUD's single speech bubble.
        app.fragment.win.callbacks.onHint("Look for eggs in Shore landscape")
        app.idle()
        val bubble = (app.fragment.win.gl.hud as HudOverlayView).children.filterIsInstance<SpeechBubble>().single()
        assertEquals("Look for eggs in Shore landscape", bubble.textField().text)
    }

    @Test
    fun rateWallpaperHelpShareAndTheSettingsResults() {
        val app = start()
        // The in-app review check falls back to a VIEW intent.
        app.fragment.checkInAppReview()
        assertEquals(Intent.ACTION_VIEW, app.nextStarted().action)

        // the settings return the action to do
        app.fragment.openOptionsActivity()
        // Result code 5 from settings leads, after a resume, to a VIEW of a URL ending in
        // "/support". Result code 1 leads to PurchaseScreen.
        val settings = app.answer(5, null)
        assertEquals(SettingsActivity::class.java.name, settings.component?.className)
        app.controller.pause().resume()
        app.idle()
        assertTrue(app.nextStarted().dataString!!.endsWith("/support"))
        app.fragment.openOptionsActivity()
        app.answer(1, null)
        app.controller.pause().resume()
        assertEquals(billing.PurchaseScreen::class.java.name, app.nextStarted().component?.className)

        app.fragment.openHelp()
        assertTrue(app.nextStarted().dataString!!.endsWith("/help"))
        app.fragment.openShare()
        assertEquals(Intent.ACTION_CHOOSER, app.nextStarted().action)

        app.fragment.openLiveWallpaper()
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", app.nextStarted().action)
        // checkActivities(true) makes Robolectric fail starts that nothing resolves, so the second
        // wallpaper attempt shows the error dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        app.fragment.openLiveWallpaper()
        assertEquals("Live wallpaper error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun backGoesThroughTheScreensThenClosesOrAsksToExit() {
        val app = start()
        // Back first closes the organizer.
        app.fragment.landscapeOrganizerController.open()
        app.idle()
        app.activity.onBackPressed()
        app.idle()
        assertFalse(app.fragment.landscapeOrganizerController.isOpen)

        // Back after a back-stack selection returns to the village landscape.
        app.fragment.backStackController.select("com.yowindow.train")
        app.idle()
        app.activity.onBackPressed()
        app.idle()
        assertEquals("com.yowindow.village", app.fragment.win.gl.landscapeView.landscape?.id)

        // a free user who launched the app often enough is asked before leaving
        yo.lib.mp.model.options.GeneralSettings.activitySessionCount = 5
        app.activity.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        yo.lib.mp.model.options.GeneralSettings.activitySessionCount = 0
    }

    @Test
    fun immersiveModeComesBack5sAfterTheLastTouch() {
        GeneralOptions.isImmersiveMode = true
        try {
            val app = start()
            val content = app.fragment.requireView().findViewById<View>(R.id.main_content)
            // With immersive mode on, navigation is hidden as soon as the app has started.
            assertTrue(content.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)
            content.systemUiVisibility = 0
            // A touch restarts the timer. At 4900 ms the cleared flags stay cleared, and 200 ms
            // later, 5100 ms in all, navigation is hidden again.
            app.fragment.win.landscapeHost.stageView.onTouch.dispatch(null)
            ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS)
            assertEquals(0, content.systemUiVisibility)
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            assertTrue(content.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)

            // a rotation lays the HUD out again, as wide as the screen now is
            val hud = app.fragment.win.gl.hud
            val portraitWidth = hud.width
            // The "+land" qualifier and the configuration change simulate a rotation. The stage is
            // validated so the HUD width reflects the new layout.
            RuntimeEnvironment.setQualifiers("+land")
            app.controller.configurationChange(RuntimeEnvironment.getApplication().resources.configuration)
            app.idle()
            app.fragment.win.gl.stage.validate()
            assertTrue(hud.width > portraitWidth)
        } finally {
            // Turned off in finally because GeneralOptions outlives the test.
            GeneralOptions.isImmersiveMode = false
        }
    }
}
