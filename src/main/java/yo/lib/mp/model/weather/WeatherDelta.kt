package yo.lib.mp.model.weather

/**
 * What changed in a location's weather: all of it or its forecast.
 */
class WeatherDelta {
    /**
     * Both start false; the test fixtures set all = true after replacing a forecast.
     */
    var all = false
    var forecast = false
}
