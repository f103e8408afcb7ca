/*
 * Runs the whole app start against a local WeatherServer and reads what it shows. The init of each
 * test points DebugOptions.serverUrl at the server, clears the fixed home and selected ids and
 * empties the forecast of the shared location model. @After stops the server and puts the debug
 * address, error reporting and YoServer address back. The tests dump the landscape stage and the
 * HUD's temperature indicator as text with SpriteTreeDumper and wait until the expected text
 * appears. One test checks a shown forecast and a reload through the overflow menu; the other
 * checks that a missing or unreadable forecast is logged and leaves "?".
 */
package yo.lib.mp.model.location.weather

import android.view.View
import app.phone.PhoneScreen
import core.ErrorReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import rs.lib.mp.pixi.SpriteTreeDumper
import time.DateUtils
import weather.WeatherServer
import yo.activity.AppStart
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.server.YoServer
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class LocationWeatherTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, started
     * in init.
     */
    private val server = WeatherServer()

    init {
        // the weather server that the debug menu saved, which the start takes
        DebugOptions.serverUrl = server.start()
        // the start shows home, Oxford; the location's weather outlives the screens of other tests
        YoModel.locationManager.fixedHomeId = null
        YoModel.locationManager.repository.selectedId = null
        YoModel.locationManager.location.weather.forecast.clear()
    }

    @After
    fun stopServer() {
        server.stop()
        DebugOptions.serverUrl = null
        // Puts these shared settings back to enabled and the fixed address, so that the next test
        // starts from them.
        ErrorReporter.setEnabled(true)
        YoServer.serverUrl = "http://localhost:8080"
    }

    /** Six-hour intervals from the start of today, GMT, a temperature a day. */
    private fun forecast(vararg temperatures: Int): String {
        // Each day gets four 6-hour intervals, numbered day*4 to day*4+3 from today's GMT start;
        // forecast(4, 7) gives eight intervals covering 48 hours, the first four at 4° and the
        // last four at 7°.
        val today = DateUtils.getDayStart(DateUtils.getGmtNow())
        val intervals = temperatures.indices.flatMap { day -> (0 until 4).map { day to day * 4 + it } }.joinToString(",") { (day, i) ->
            val start = Instant.ofEpochMilli(today + i * 6 * 3600_000L)
            """{"start": "$start", "end": "${start.plusSeconds(6 * 3600)}", "temperature": ${temperatures[day]}, "clouds": "overcast"}"""
        }
        // The provider "yrno" is what the first test reads back as lastResponseLongtermProviderId.
        return """{"provider": "yrno", "link": "https://provider.example/oxford", "intervals": [$intervals]}"""
    }

    private fun AppStart.waitForStage(text: String) {
        // Waits for the text, then asserts with the stage dump as the message, so a failure shows
        // the whole tree.
        waitFor { stage().contains(text) }
        assertTrue(stage(), stage().contains(text))
    }

    /**
     * Validated before dumping, so that the dump shows the stage after layout.
     */
    private fun AppStart.stage() = SpriteTreeDumper.dump(fragment.win.landscapeHost.stage.also { it.validate() })

    private val AppStart.temperature
        get() = (fragment.win.gl.hud as PhoneScreen).inspectorFolderController.temperatureIndicator

    @Test
    fun theStartShowsTheShownLocationsForecastAndTheMenusUpdateLoadsItAgain() {
        server.put("gn:2640729", forecast(4, 7))
        val app = AppStart()
        // The stage is waited on for '7°', the second day's value, while the HUD indicator is
        // expected to show the first day's 4°.
        app.waitForStage("'7°'")
        // Takes the first quoted text of the indicator's dump, for example "4°".
        assertEquals("4°", SpriteTreeDumper.dump(app.temperature).substringAfter("'").substringBefore("'"))
        assertEquals("yrno", app.fragment.win.model.location.weather.forecast.lastResponseLongtermProviderId)

        // New values are put before the refresh, so that the reload can be told apart by -3° and
        // 2°.
        server.put("gn:2640729", forecast(-3, 2))
        app.fragment.overflowMenuController.open()
        // The overflow menu opens as a popup window; clicking its refresh item starts the reload.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.refresh)!!.performClick()
        app.waitForStage("'2°'")
        assertEquals("-3°", SpriteTreeDumper.dump(app.temperature).substringAfter("'").substringBefore("'"))
    }

    @Test
    fun aLoadWithNoWeatherForTheLocationOrABodyThatDoesNotParseKeepsTheQuestionMark() {
        val app = AppStart()
        // Counts the log lines of failed loads for gn:2640729; the first comes from the start,
        // because nothing was put for that id.
        fun failures() = ShadowLog.getLogsForTag("yo").count { it.msg.contains("the weather of gn:2640729 was not loaded") }
        app.waitFor { failures() >= 1 }
        // An interval whose start is "today", with no end or temperature, gives the second
        // failure.
        server.put("gn:2640729", """{"intervals": [{"start": "today"}]}""")
        app.fragment.win.reloadWeather()
        app.waitFor { failures() >= 2 }
        // Exactly two shows that no other load failed between the two.
        assertEquals(2, failures())
        assertEquals("?", SpriteTreeDumper.dump(app.temperature).substringAfter("'").substringBefore("'"))
        assertTrue(app.fragment.win.model.location.weather.forecast.forecastIntervals.isEmpty())
    }
}
