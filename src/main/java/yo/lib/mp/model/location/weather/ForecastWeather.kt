package yo.lib.mp.model.location.weather

import yo.lib.mp.model.weather.WeatherInterval

/**
 * The forecast of a location: its intervals in time order, each linked to the next.
 */
class ForecastWeather {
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
}
