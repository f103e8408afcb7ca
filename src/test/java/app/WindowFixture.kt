package app

import android.os.Looper
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.event.DeltaEvent
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The main screen's window on an activity, showing a place in Oxford's zone, with Robolectric's
 * clock (which the time packages read) set to [nowMs] GMT first when given.
 */
class WindowFixture(nowMs: Long? = null, configure: LocationInfo.() -> Unit = {}) {
    init {
        nowMs?.let { SystemClock.setCurrentTimeMillis(it) }
    }

    val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val win = AppWindow(activity)
    val stage get() = win.gl.stage
    val hud get() = win.gl.hud

    init {
        LocationInfoCollection.put(LocationInfo("oxford").apply {
            latitude = 51.75f
            longitude = -1.26f
            configure()
        })
        win.model.location.mainId = "oxford"
        locationChanged()
        win.resize(1080f, 1920f)
        win.start()
        idle()
    }

    fun locationChanged() = win.model.location.onChange.dispatch(DeltaEvent("change", LocationDelta().apply { all = true }))

    /** Moves the clock on to [ms] GMT and runs what is due. */
    fun setNow(ms: Long) {
        SystemClock.setCurrentTimeMillis(ms)
        idle()
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        stage.validate()
    }
}
