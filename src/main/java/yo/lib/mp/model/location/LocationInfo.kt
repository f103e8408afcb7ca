package yo.lib.mp.model.location

import time.DateUtils
import java.util.Calendar

/**
 * What the app knows of a place: its time zone, in hours east of GMT, and its coordinates.
 */
class LocationInfo(var id: String?) {
    var timeZone = 0f
    var latitude = 0f
    var longitude = 0f

    /** Saturday and Sunday are the weekend. */
    fun isWeekend(localDay: Long): Boolean =
        DateUtils.getDayOfWeek(localDay).let { it == Calendar.SATURDAY || it == Calendar.SUNDAY }
}
