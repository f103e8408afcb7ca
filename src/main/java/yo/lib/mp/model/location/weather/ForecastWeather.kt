package yo.lib.mp.model.location.weather

import time.DateUtils
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.WeatherInterval

/**
 * The forecast of a location: its intervals in time order, each linked to the next.
 */
class ForecastWeather(private val location: Location) {
    var forecastIntervals: List<WeatherInterval> = emptyList()
        set(value) {
            field = value
            value.forEachIndexed { i, interval -> interval.next = value.getOrNull(i + 1) }
        }

    /** The index of the interval that holds the GMT time, or -1. */
    fun findForecastPointIndexForGmt(gmt: Long): Int =
        forecastIntervals.indexOfFirst { gmt >= it.start && gmt < it.end }

    fun findForecastIntervalForGmt(gmt: Long): WeatherInterval? =
        forecastIntervals.getOrNull(findForecastPointIndexForGmt(gmt))

    /** The start of today, local time at the location. */
    fun createTodayDate(): Long = DateUtils.getDayStart(DateUtils.getLocalNow(location.requireInfo().timeZone))

    /** The local days from today that the forecast reaches into, today included; 0 without one. */
    fun findForecastDayCount(): Int {
        val last = forecastIntervals.lastOrNull() ?: return 0
        val lastLocal = DateUtils.gmtToLocal(last.end - 1, location.requireInfo().timeZone)
        return maxOf(0, DateUtils.getDaysBetween(lastLocal, createTodayDate()).toInt() + 1)
    }
}
