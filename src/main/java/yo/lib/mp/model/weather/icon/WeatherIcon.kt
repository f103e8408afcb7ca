package yo.lib.mp.model.weather.icon

import yo.lib.mp.model.weather.MomentWeather

/**
 * Names the icon of a weather and ranks icons by importance.
 */
object WeatherIcon {
    private val NIGHT_VARIANTS = setOf("clear", "fair", "partlyCloudy")

    /** Precipitation when there is any, else the clouds; clear to partly cloudy skies have a night icon. */
    fun pickId(weather: MomentWeather, night: Boolean): String {
        val mode = weather.sky.precipitation.mode
        // A mode of "no" counts as none, so the clouds decide; "rain" gives "rain" even at night.
        if (mode != null && mode != "no") return mode
        // Unknown clouds show as clear, which can still take the night icon.
        val clouds = weather.sky.clouds.value ?: "clear"
        return if (night && clouds in NIGHT_VARIANTS) clouds + "_night" else clouds
    }

    /** Sky icons rank 0, precipitation icons 1. */
    fun getImportanceIndex(id: String?): Int {
        if (id == null) return 0
        // "_night" is stripped first, so "clear_night" ranks 0 like "clear"; any id not named here
        // ranks 1.
        val sky = id.removeSuffix("_night")
        return if (sky in NIGHT_VARIANTS || sky == "mostlyCloudy" || sky == "overcast") 0 else 1
    }
}
