package locale

import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Names of days and months, and short dates, in the device's language.
 */
object TimeLocale {
    /** Short weekday names, Sunday first. */
    fun getWeekdayNames(): List<String> = DateFormatSymbols.getInstance().shortWeekdays.drop(1)

    /** Short month names, January first. */
    fun getShortMonthNames(): List<String> = DateFormatSymbols.getInstance().shortMonths.take(12)

    /** The weekday and day of the month of a local time, such as "Sun 13". */
    fun formatShortDate(localTime: Long, language: String): String =
        SimpleDateFormat("EEE d", Locale(language)).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(localTime)
}
