package time

/**
 * Formats local times of day: "18:30" in the 24-hour format, "6:30 pm" or "6 pm" in the 12-hour one.
 */
class TimeFormat(private val is24Hour: Boolean) {
    fun is24Hour(): Boolean = is24Hour

    fun formatTime(localTime: Long): String {
        val minutesOfDay = ((localTime - DateUtils.getDayStart(localTime)) / 60000L).toInt()
        val hour = minutesOfDay / 60
        val minute = minutesOfDay % 60
        if (is24Hour) return "%d:%02d".format(hour, minute)
        val hour12 = if (hour % 12 == 0) 12 else hour % 12
        val suffix = if (hour < 12) "am" else "pm"
        return if (minute == 0) "$hour12 $suffix" else "%d:%02d %s".format(hour12, minute, suffix)
    }
}
