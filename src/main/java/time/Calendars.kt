package time

import java.util.Calendar
import java.util.TimeZone

/**
 * Calendars over local times, which are kept as GMT milliseconds.
 */
object Calendars {
    fun create(): LocalCalendar = LocalCalendar()
}

/** A calendar's fields (java.util.Calendar's field numbers) of a local time. */
class LocalCalendar {
    private val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"))

    fun clear() = calendar.clear()

    fun setTime(time: Long) {
        calendar.timeInMillis = time
    }

    fun getTime(): Long = calendar.timeInMillis

    fun set(field: Int, value: Int) = calendar.set(field, value)

    fun add(field: Int, amount: Int) = calendar.add(field, amount)
}
