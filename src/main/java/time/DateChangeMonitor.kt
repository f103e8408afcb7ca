package time

import android.os.Handler
import android.os.Looper
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.time.Moment

/**
 * Dispatches onDateChange when a new day begins in the moment's time zone, until it is disposed.
 */
class DateChangeMonitor(private val moment: Moment) {
    val onDateChange = Signal<Event>()
    private val handler = Handler(Looper.getMainLooper())
    private val midnight = Runnable {
        onDateChange.dispatch(Event("dateChange"))
        schedule()
    }

    init {
        schedule()
    }

    private fun schedule() {
        val localNow = DateUtils.getLocalNow(moment.timeZone)
        val nextDay = DateUtils.getDayStart(localNow) + 24 * 3600 * 1000L
        handler.postDelayed(midnight, nextDay - localNow)
    }

    fun dispose() {
        handler.removeCallbacks(midnight)
    }
}
