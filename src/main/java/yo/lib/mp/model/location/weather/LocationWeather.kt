package yo.lib.mp.model.location.weather

import yo.lib.mp.model.location.Location

/**
 * The weather of a location.
 */
class LocationWeather(location: Location) {
    val forecast = ForecastWeather(location)
}
