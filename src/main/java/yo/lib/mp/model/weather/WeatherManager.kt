package yo.lib.mp.model.weather

/** The app's weather: the weather the user reported last. */
object WeatherManager {
    /**
     * One UserWeather for the whole app; its weatherId is null until set.
     */
    val userWeather = UserWeather()
}
