package yo.lib.mp.model.location.weather

/**
 * The weather of a location.
 */
class LocationWeather {
    val forecast = ForecastWeather()
}
