package time

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeParseException
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.floor

/**
 * Time arithmetic in milliseconds. A local time is the GMT time plus the time zone's offset, a
 * zone being hours east of GMT.
 */
object DateUtils {
    private const val HOUR_MS = 3600 * 1000L
    private const val DAY_MS = 24 * HOUR_MS

    /** Dispatched when the device's time zone changes, where the build tracks it. */
    val onTimeZoneChange = Signal<Event>()

    /** Dispatched when the device's date changes, where the build tracks it. */
    val onDateChange = Signal<Event>()

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    fun getGmtNow(): Long = currentTimeMillis()

    fun getLocalNow(timeZone: Float): Long = getGmtNow() + (timeZone * HOUR_MS).toLong()

    fun nowInTimeZone(timeZone: Float): Long = getLocalNow(timeZone)

    fun localToGmt(local: Long, timeZone: Float): Long = local - (timeZone * HOUR_MS).toLong()

    fun gmtToLocal(gmt: Long, timeZone: Float): Long = gmt + (timeZone * HOUR_MS).toLong()

    fun getDayStart(time: Long): Long = Math.floorDiv(time, DAY_MS) * DAY_MS

    fun getStartOfDay(time: Long): Long = getDayStart(time)

    private fun calendar(time: Long): Calendar =
        Calendar.getInstance(TimeZone.getTimeZone("GMT")).apply { timeInMillis = time }

    /** The month, 0 for January. */
    fun getMonth(time: Long): Int = calendar(time).get(Calendar.MONTH)

    /** The day of the week, 1 for Sunday to 7 for Saturday. */
    fun getDayOfWeek(time: Long): Int = calendar(time).get(Calendar.DAY_OF_WEEK)

    fun getDayOfMonth(time: Long): Int = calendar(time).get(Calendar.DAY_OF_MONTH)

    /** Hours since the start of the day, with their fraction. */
    fun getHourOfDay(time: Long): Float = (time - getDayStart(time)) / HOUR_MS.toFloat()

    /** The whole hour of the day. */
    fun getHours(time: Long): Int = floor(getHourOfDay(time)).toInt()

    /** Days from the day of [from] to the day of [to]; negative when [to] is earlier. */
    fun getDaysBetween(to: Long, from: Long): Long = (getDayStart(to) - getDayStart(from)) / DAY_MS

    fun getDayDifference(to: Long, from: Long): Long = getDaysBetween(to, from)

    fun daysBetween(to: Long, from: Long): Long = getDaysBetween(to, from)

    /** Unreadable; 0 stands for a date or time not given. */
    const val INVALID = Long.MIN_VALUE

    /** The start of the local day of "yyyy-MM-dd"; 0 when not given, [INVALID] when unreadable. */
    fun parseDate(text: String?): Long {
        if (text.isNullOrEmpty()) return 0L
        return try {
            LocalDate.parse(text).toEpochDay() * DAY_MS
        } catch (e: DateTimeParseException) {
            INVALID
        }
    }

    /** The local time of "yyyy-MM-ddTHH:mm"; 0 when not given, [INVALID] when unreadable. */
    fun parseTime(text: String?): Long {
        if (text.isNullOrEmpty()) return 0L
        return try {
            LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli()
        } catch (e: DateTimeParseException) {
            INVALID
        }
    }

    fun isValid(time: Long): Boolean = time != INVALID

    /** No time: the invalid time. */
    fun isNaN(time: Long): Boolean = !isValid(time)

    @JvmStatic
    fun now(): Long = currentTimeMillis()

    /** A time that was never set: 0 or invalid. */
    @JvmStatic
    fun isUnset(time: Long): Boolean = time == 0L || isNaN(time)

    /** Negative, 0 or positive as [a] is before, at or after [b]; by their days when [byDay]. */
    fun compare(a: Long, b: Long, byDay: Boolean): Int =
        if (byDay) getDayStart(a).compareTo(getDayStart(b)) else a.compareTo(b)
}
