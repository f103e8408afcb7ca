/*
 * Launches MainActivity once under Robolectric and prints what it shows rather than asserting
 * anything, so it fails only if something throws. It starts local servers for location search,
 * comments and weather and points each client at its server before the activity is built, so the
 * app's first requests reach them. The intent is built from system properties. The output covers
 * the view tree, the GL stage tree, the latest dialog and toast, any started activity and whether
 * the activity is finishing. The finally block stops the servers even if launching throws.
 */
package yo.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import app.home2.MainFragment
import comments.CommentsServer
import db.CommentsRepository
import locationsearch.LocationSearchClient
import locationsearch.LocationSearchServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rs.lib.mp.pixi.SpriteTreeDumper
import weather.WeatherServer
import yo.lib.mp.model.server.YoServer
import java.io.File

/**
 * Starts the app: MainActivity in Robolectric, with the intent of -Daction, -Ddata and
 * -Dextras=key=value,key=value (all optional), and the stand-in servers of location search,
 * comments and weather on this machine; the weather server answers the JSON of -Dweather=FILE
 * (optional) for the location shown at the start. Prints what is on screen.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun launch() {
        // the app's clock is Robolectric's: it starts at the real time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val locationSearch = LocationSearchServer()
        val comments = CommentsServer()
        val weather = WeatherServer()
        // Each start returns the base URL that the matching client is given.
        LocationSearchClient.serverUrl = locationSearch.start()
        CommentsRepository.serverUrl = comments.start()
        YoServer.serverUrl = weather.start()
        try {
            launch(weather)
        } finally {
            locationSearch.stop()
            comments.stop()
            weather.stop()
        }
    }

    private fun launch(weather: WeatherServer) {
        // Falls back to ACTION_MAIN when no action property is set.
        val intent = Intent(System.getProperty("action") ?: Intent.ACTION_MAIN)
        System.getProperty("data")?.let { intent.data = Uri.parse(it) }
        // Entries without = are dropped, and each splits at its first = only; "true" or "false"
        // becomes a boolean and anything else stays a string, so a=true,b=x=1 puts a as boolean
        // true and b as the string "x=1".
        System.getProperty("extras")?.split(",")?.filter { "=" in it }?.forEach {
            val (key, value) = it.split("=", limit = 2)
            intent.putExtra(key, value.toBooleanStrictOrNull() ?: value)
        }
        // setup takes the activity through create, start, resume and visible in one call.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content) as MainFragment
        // until the screen is ready (the saved locations are read off the main thread), or 10 s
        repeat(2000) {
            // fragment.win throws until the window exists, and that case counts as not waiting, so
            // a start that never builds a window does not wait the full 10 s.
            if (runCatching { !fragment.win.isGlReady }.getOrDefault(false)) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Runs only when a weather file is given and the window exists; the file's JSON is served
        // for the shown location's resolved id, and the reload is awaited until the forecast has
        // intervals, or about 10 s.
        System.getProperty("weather")?.takeIf { runCatching { fragment.win }.isSuccess }?.let { file ->
            val location = fragment.win.model.location
            weather.put(location.mainResolvedId!!, File(file).readText())
            fragment.win.reloadWeather()
            repeat(2000) {
                if (location.weather.forecast.forecastIntervals.isEmpty()) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(5)
                }
            }
            // Validating the stage lays it out, so the dump reflects the new weather.
            fragment.win.landscapeHost.stage.validate()
        }

        println("== views")
        printView(activity.window.decorView, "")
        // The stage is dumped only when the window exists.
        if (runCatching { fragment.win }.isSuccess) {
            println("== stage")
            println(SpriteTreeDumper.dump(fragment.win.landscapeHost.stage))
        }
        ShadowDialog.getLatestDialog()?.let { println("== dialog showing=${it.isShowing}: " + shadowOf(it).title) }
        ShadowToast.getTextOfLatestToast()?.let { println("== toast: $it") }
        shadowOf(activity).nextStartedActivity?.let { println("== started: $it") }
        println("== finishing: ${activity.isFinishing}")
    }

    private fun printView(view: View, indent: String) {
        // Only positive ids are looked up, and an id with no resource entry prints without a name.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val shown = if (view.visibility == View.VISIBLE) "" else " (hidden)"
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$shown")
        // Children are printed two spaces deeper than their parent.
        if (view is ViewGroup) for (i in 0 until view.childCount) printView(view.getChildAt(i), "$indent  ")
    }
}
