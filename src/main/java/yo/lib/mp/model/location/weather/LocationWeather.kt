package yo.lib.mp.model.location.weather

import core.Log
import json.JsonHelper
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonRequest
import rs.lib.mp.task.TaskEvent
import time.DateUtils
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.server.YoServer
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.WeatherDelta
import yo.lib.mp.model.weather.WeatherInterval
import java.net.URLEncoder
import java.time.Instant

/**
 * The weather of a location: its forecast, loaded from the weather server, and the weather now,
 * from the forecast; onChange tells when the location's weather changed.
 */
class LocationWeather(private val location: Location) {
    val forecast = ForecastWeather(location)
    val weather = MomentWeather()
    val onChange = Signal<Event>()

    init {
        location.onChange.add(EventListener<DeltaEvent> {
            // Only a switch clears the forecast and loads again; any other change just refreshes
            // the weather now.
            if ((it.delta as? LocationDelta)?.switched == true) {
                // the forecast of the location shown before is not this one's
                forecast.clear()
                load()
            }
            // Runs on every location change, the load's own included, so the weather now follows
            // each new forecast.
            weather.setContent(forecast.findForecastIntervalForGmt(DateUtils.getGmtNow())?.weather)
            onChange.dispatch(Event("change"))
        })
    }

    /**
     * Asks the weather server for the forecast of the location; once it has it, the location's
     * onChange tells that all of its weather changed. A failed load leaves the forecast as it was.
     */
    fun load() {
        // Without an id nothing is asked.
        val id = location.mainResolvedId ?: return
        // The id is URL-encoded, since it may hold a ':' as in "gn:".
        val request = JsonRequest(YoServer.serverUrl + "/weather?location=" + URLEncoder.encode(id, "UTF-8"))
        request.onFinishSignal.add(EventListener<TaskEvent> {
            // A reply for a location no longer shown is dropped, so it cannot overwrite the new
            // location's forecast.
            if (location.mainResolvedId != id) return@EventListener
            try {
                check(request.isSuccess) { request.error?.message ?: "cancelled" }
                // A failed request, a parse error, a missing interval list or a bad time throws
                // here, and is logged.
                readJson(JsonHelper.toJsonObject(request.json!!))
            } catch (e: Exception) {
                Log.info("LocationWeather", "the weather of $id was not loaded: ${e.message}")
                return@EventListener
            }
            // Dispatched on the location, so the listener added in init refreshes the weather now
            // and tells onChange.
            location.onChange.dispatch(DeltaEvent("change", LocationDelta().apply { weather = WeatherDelta().apply { all = true } }))
        })
        request.start()
    }

    /** Reads {"provider", "link", "intervals": [{"start", "end", "temperature", "clouds", "precipitation", "probability"}]}. */
    private fun readJson(json: JsonObject) {
        // The cast throws when "intervals" is missing. The whole list is built before it replaces
        // the forecast, so one bad interval leaves the old forecast in place.
        val intervals = (json["intervals"] as JsonArray).map {
            val interval = JsonHelper.toJsonObject(it)
            val weather = MomentWeather().apply {
                // A missing temperature is NaN; one that is present but not a number throws.
                temperature = JsonHelper.getString(interval, "temperature")?.toFloat() ?: Float.NaN
                sky.clouds.value = JsonHelper.getString(interval, "clouds")
                sky.precipitation.mode = JsonHelper.getString(interval, "precipitation")
                sky.precipitation.probability = JsonHelper.getString(interval, "probability")?.toFloat() ?: Float.NaN
            }
            WeatherInterval(time(interval, "start"), time(interval, "end"), weather)
        }
        forecast.forecastIntervals = intervals
        forecast.lastResponseLongtermProviderId = JsonHelper.getString(json, "provider")
        forecast.weatherLink = JsonHelper.getString(json, "link")?.let { ForecastWeather.WeatherLink(it) }
    }

    /**
     * The time is an ISO-8601 instant such as "2000-01-01T12:00:00Z"; Instant.parse throws when
     * the key is missing or the text is not one.
     */
    private fun time(json: JsonObject, key: String): Long = Instant.parse(JsonHelper.getString(json, key)).toEpochMilli()
}
