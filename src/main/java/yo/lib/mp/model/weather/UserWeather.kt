package yo.lib.mp.model.weather

import locale.Settings

/**
 * The weather a user reports, by id: a sky ("clear", "partlyCloudy", "overcast") or a
 * precipitation ("rain", "snow").
 */
class UserWeather {
    var weatherId: String? = null

    companion object {
        /**
         * Keys are the report ids; values are the English texts handed to Settings.get.
         */
        private val DESCRIPTIONS = mapOf(
            "clear" to "Clear", "partlyCloudy" to "Partly cloudy", "overcast" to "Overcast", "rain" to "Rain", "snow" to "Snow"
        )

        /**
         * An id not in the map goes to Settings.get as it stands.
         */
        @JvmStatic
        fun getDescriptionForId(id: String): String = Settings.get(DESCRIPTIONS[id] ?: id)

        /** The forecast weather says the same as the report. */
        @JvmStatic
        fun isIdMatchingWeather(id: String, weather: MomentWeather): Boolean =
            id == weather.sky.precipitation.mode || id == weather.sky.clouds.value
    }
}
