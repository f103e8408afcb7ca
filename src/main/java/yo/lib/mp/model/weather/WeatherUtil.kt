package yo.lib.mp.model.weather

import locale.Settings

/**
 * formatForecastProvider passes the id unchanged as the pattern's single argument.
 */
object WeatherUtil {
    /** The credit line of a forecast provider, by the provider's id. */
    @JvmStatic
    fun formatForecastProvider(providerId: String): String = Settings.format("Forecast: {0}", providerId)
}
