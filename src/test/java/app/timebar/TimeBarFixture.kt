/*
 * Builds a time bar on a 600 high stage for a test place whose local time now is a chosen hour.
 * Plain skins and sized quads stand in for the cursor so its layout can be measured. The
 * constructor advances Robolectric's clock, registers the place, enables the moment model and
 * validates the stage. forecast, motion, tap and drag then feed data or pointer events and
 * validate again, so every call leaves the bar laid out.
 */
package app.timebar

import time.DateUtils
import android.os.Looper
import java.time.Duration
import layout.AnchorConstraint
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.gl.ui.UiManager
import rs.lib.mp.gl.ui.UiSkin
import rs.lib.mp.pixi.Quad
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.getSprite
import yo.lib.mp.gl.core.GlCore
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.WeatherInterval

/**
 * Time units in milliseconds, used for clock moves, interval bounds and expected times in the time
 * bar tests.
 */
const val MINUTE = 60_000L
const val HOUR = 60 * MINUTE
const val DAY = 24 * HOUR

/**
 * A time bar on a stage, dressed the way the toolbar dresses it, for a place whose local time now
 * is [localHour] o'clock.
 */
class TimeBarFixture(localHour: Float, val width: Float = 1000f, stripe: Boolean = true) {
    val stage = Stage(UiManager(1f)).apply { setSize(width, 600f) }
    val location = Location()
    val momentModel = MomentModel(location, "test")
    val bar: TimeBar
    val moment get() = momentModel.moment

    init {
        // Robolectric's clock, which the time packages read, moves on to [localHour] GMT, so that
        // the place's zone is about its own (the sun stands where the hour says)
        val toHour = (localHour * HOUR).toLong() - DateUtils.currentTimeMillis() % DAY
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.floorMod(toHour, DAY)))
        val gmtHour = (DateUtils.currentTimeMillis() % DAY) / HOUR.toFloat()
        LocationInfoCollection.put(LocationInfo("test").apply {
            // After the move gmtHour equals localHour up to float rounding, so the zone offset
            // comes out near zero.
            timeZone = localHour - gmtHour
            latitude = 51.75f
            longitude = -1.26f
        })
        location.mainId = "test"
        momentModel.setEnabled(true)
        bar = TimeBar(location, momentModel).apply {
            todaySkin = UiSkin()
            tomorrowSkin = UiSkin()
            separatorSkin = UiSkin()
            getDayPicker().apply {
                body = Quad().apply { setSize(20f, 20f) }
                dot = Quad().apply { setSize(20f, 20f) }
                glow = Quad().apply { setSize(30f, 30f) }
                handle = Quad().apply { setSize(10f, 10f) }
            }
            getDateHeader().fontStyle = AnchorConstraint("sans-serif", 12f)
            if (stripe) getDateHeader().setStripe(GlCore.getInstance().uiAtlas.getSprite("time-stripe"))
            // The tests' pixel values assume the default width of 1000, where times span x 50 to
            // 950.
            setSize(this@TimeBarFixture.width, 80f)
        }
        stage.addChild(bar)
        stage.validate()
    }

    val localNow get() = moment.getLiveTimeMs()
    /**
     * Local midnight: for localNow at 06:00 six hours are taken off; mod stays non-negative for
     * the positive DAY.
     */
    val todayStart get() = localNow - localNow.mod(DAY)

    /** Sets the forecast, one interval per sky from [firstGmt], [stepMinutes] long each. */
    fun forecast(firstGmt: Long, stepMinutes: Int, vararg skies: String) {
        // Interval i runs from firstGmt plus i steps to one step later, so with 180 minutes the
        // second runs from firstGmt + 3 h to firstGmt + 6 h. Its temperature is 10 + i.
        location.weather.forecast.forecastIntervals = skies.mapIndexed { i, sky ->
            val weather = MomentWeather().apply {
                temperature = 10f + i
                // "rain" and "snow" become a precipitation mode; any other word is set as the
                // cloud value.
                if (sky == "rain" || sky == "snow") this.sky.precipitation.mode = sky else this.sky.clouds.value = sky
            }
            WeatherInterval(firstGmt + i * stepMinutes * MINUTE, firstGmt + (i + 1) * stepMinutes * MINUTE, weather)
        }
        // A change event with all set makes the bar read the new intervals, and validate lays them
        // out before the test looks.
        location.onChange.dispatch(DeltaEvent("change", LocationDelta().apply { all = true }))
        stage.validate()
    }

    fun motion(action: Int, x: Float) {
        // y 40 is the middle of the 80 high bar.
        stage.dispatchMotion(RsMotionEvent(action, x, 40f))
        stage.validate()
    }

    fun tap(x: Float) {
        motion(RsMotionEvent.ACTION_DOWN, x)
        motion(RsMotionEvent.ACTION_UP, x)
    }

    fun drag(fromX: Float, toX: Float) {
        motion(RsMotionEvent.ACTION_DOWN, fromX)
        motion(RsMotionEvent.ACTION_MOVE, toX)
        motion(RsMotionEvent.ACTION_UP, toX)
    }
}
