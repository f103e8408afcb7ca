package yo.lib.mp.model.location.weather

import time.DateUtils
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.WeatherInterval

/**
 * The forecast of a location: its intervals in time order, each linked to the next, the provider
 * of its long-term part and the link to the provider's page.
 */
class ForecastWeather(private val location: Location) {
    /** A provider's page. */
    class WeatherLink(val url: String?)

    /** GMT times from [start] to [end]. */
    class GmtRange(val start: Long, val end: Long)

    var weatherLink: WeatherLink? = null
    var lastResponseLongtermProviderId: String? = null

    var forecastIntervals: List<WeatherInterval> = emptyList()
        set(value) {
            field = value
            // Each interval's next is the one after it, and the last one's next is null. Only
            // assigning a new list relinks them.
            value.forEachIndexed { i, interval -> interval.next = value.getOrNull(i + 1) }
        }

    /** No forecast, provider or link. */
    fun clear() {
        forecastIntervals = emptyList()
        lastResponseLongtermProviderId = null
        weatherLink = null
    }

    /** The index of the interval that holds the GMT time, or -1. */
    fun findForecastPointIndexForGmt(gmt: Long): Int =
        forecastIntervals.indexOfFirst { gmt >= it.start && gmt < it.end }

    fun findForecastIntervalForGmt(gmt: Long): WeatherInterval? =
        forecastIntervals.getOrNull(findForecastPointIndexForGmt(gmt))

    /** The long-term part of the forecast, from its first interval of 6 hours or more; null without one. */
    fun getLongTermGmtRange(): GmtRange? {
        // 6 hours is 21,600,000 ms. The range runs to the last interval's end, shorter intervals
        // after the first long one included.
        val first = forecastIntervals.firstOrNull { it.end - it.start >= LONG_TERM_STEP_MS } ?: return null
        return GmtRange(first.start, forecastIntervals.last().end)
    }

    /** The start of today, local time at the location. */
    fun createTodayDate(): Long = DateUtils.getDayStart(DateUtils.getLocalNow(location.requireInfo().timeZone))

    /** The local days from today that the forecast reaches into, today included; 0 without one. */
    fun findForecastDayCount(): Int {
        val last = forecastIntervals.lastOrNull() ?: return 0
        // end - 1, so an interval that ends at local midnight counts for the day before it. Throws
        // when the location has no info.
        val lastLocal = DateUtils.gmtToLocal(last.end - 1, location.requireInfo().timeZone)
        // maxOf keeps a forecast that ends before today from giving a negative count.
        return maxOf(0, DateUtils.getDaysBetween(lastLocal, createTodayDate()).toInt() + 1)
    }

    private companion object {
        const val LONG_TERM_STEP_MS = 6 * 3600 * 1000L
    }
}
