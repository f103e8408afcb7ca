package yo.lib.mp.model.location.weather

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import time.DateUtils
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.MomentWeather

/**
 * The weather of a location: its forecast, and the weather now, from the forecast; onChange tells
 * when the location's weather changed.
 */
class LocationWeather(location: Location) {
    val forecast = ForecastWeather(location)
    val weather = MomentWeather()
    val onChange = Signal<Event>()

    init {
        location.onChange.add(EventListener<DeltaEvent> {
            weather.setContent(forecast.findForecastIntervalForGmt(DateUtils.getGmtNow())?.weather)
            onChange.dispatch(Event("change"))
        })
    }
}
