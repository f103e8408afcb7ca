package time

import android.text.format.DateFormat
import platform.AppContextProvider
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * The device's clock format, 12 or 24 hours, as the user set it or the locale has it.
 */
object TimeFormatManager {
    private val onChange = Signal<Event>()
    private var lastIs24Hour: Boolean? = null

    /** Dispatched when a read finds the format changed since the last one. */
    fun getOnChange(): Signal<Event> = onChange

    fun getFormat(): TimeFormat {
        val is24Hour = DateFormat.is24HourFormat(AppContextProvider.get().context)
        val last = lastIs24Hour
        lastIs24Hour = is24Hour
        if (last != null && last != is24Hour) onChange.dispatch(Event("change"))
        return TimeFormat(is24Hour)
    }
}
