package app

import android.os.Looper
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import app.phone.PhoneScreen
import screen.ScreenLoadTask
import rs.lib.mp.event.DeltaEvent
import time.DateUtils
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.WeatherInterval
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.RsMotionEvent
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.UiOptions
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The main screen's window on an activity, showing a place in Oxford's zone, with Robolectric's
 * clock (which the time packages read) set to [nowMs] GMT first when given.
 */
class WindowFixture(nowMs: Long? = null, configure: LocationInfo.() -> Unit = {}) {
    // Runs before the activity and window below are built, so both see the set clock and tutorial
    // option.
    init {
        nowMs?.let { SystemClock.setCurrentTimeMillis(it) }
        // a new user: the time-swipe tutorial is still to do
        GeneralOptions.isTutorialComplete = false
    }

    val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val win = AppWindow(activity)
    val stage get() = win.gl.stage
    val hud get() = win.gl.hud

    init {
        LocationInfoCollection.put(LocationInfo("oxford").apply {
            latitude = 51.75f
            longitude = -1.26f
            serverInfo.name = "Oxford"
            configure()
        })
        win.model.locationManager.selectLocation("oxford")
        // no forecast yet (the location's weather outlives the windows of other tests)
        win.model.location.weather.forecast.forecastIntervals = emptyList()
        // Tells the window of the new location and its empty forecast before it starts.
        locationChanged()
        // Sized before start, so the screen lays out at 1080 x 1920 from its first load.
        win.resize(1080f, 1920f)
        // as the screen starts it: the window starts and loads, and is ready once the load is done
        win.start()
        val load = ScreenLoadTask(win)
        win.setPreloadTask(load)
        load.start()
        // Polls every 5 ms, idling the looper in between, until the load finishes; a load that
        // never finishes hangs the fixture.
        while (!load.isFinished) {
            idle()
            Thread.sleep(5)
        }
        idle()
    }

    val screen get() = hud as PhoneScreen
    val moment get() = win.model.momentModel.moment

    /** Disposes the HUD, as the screen does when it closes, and puts the app's options back. */
    fun close() {
        hud.dispose()
        idle()
        // Options are objects shared by every test in the run; without these resets one test's
        // settings carry into the next.
        GeneralOptions.isTutorialComplete = false
        UiOptions.hud.isVisible = true
        DebugOptions.isVisibilityVisible = false
        YoModel.debugWeather = null
        idle()
    }

    /** The point of the display object's local (x, y) on the stage. */
    fun global(o: DisplayObject, x: Float = 1f, y: Float = 1f) = Point(x, y).also { o.localToGlobal(it, it) }

    // Taps at the object's local (1, 1) through the stage, not the GL view.
    fun tap(o: DisplayObject) {
        val p = global(o)
        stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_DOWN, p.x, p.y))
        stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_UP, p.x, p.y))
        idle()
    }

    /** A forecast from an hour ago, [hours] long an interval, one per weather. */
    fun forecast(hours: Int, vararg weathers: MomentWeather) {
        // Starts an hour back so the first interval covers now; e.g. hours 6 and two weathers span
        // now − 1 h to now + 11 h.
        val start = DateUtils.getGmtNow() - 3600_000L
        win.model.location.weather.forecast.forecastIntervals = weathers.mapIndexed { i, w ->
            WeatherInterval(start + i * hours * 3600_000L, start + (i + 1) * hours * 3600_000L, w)
        }
        locationChanged()
        idle()
    }

    // A delta with all set, so everything of the location counts as changed.
    fun locationChanged() = win.model.location.onChange.dispatch(DeltaEvent("change", LocationDelta().apply { all = true }))

    /** Moves the clock on to [ms] GMT and runs what is due. */
    fun setNow(ms: Long) {
        SystemClock.setCurrentTimeMillis(ms)
        idle()
    }

    /** Moves Robolectric's clock on by [ms], running what falls due. */
    fun advance(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))
        // Lays out the stage so assertions see the layout after what ran.
        stage.validate()
    }

    // Runs only what is due now, without moving the clock, then lays out the stage.
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        stage.validate()
    }
}
