package forecasticon

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.icon.WeatherIcon

/**
 * A weather icon of the icon set, for a weather by day or night, with the highest temperature of
 * the time it stands for.
 */
class ForecastIcon(iconSet: Sprite) : Container() {
    /** The id of the icon shown. */
    var now: String? = null
        private set
    private var temperatureMax = Float.NaN

    init {
        addChild(iconSet)
    }

    fun update(weather: MomentWeather, night: Boolean) {
        now = WeatherIcon.pickId(weather, night)
        temperatureMax = weather.temperature
    }

    fun getTemperatureMax(): Float = temperatureMax

    fun setTemperatureMax(value: Float) {
        temperatureMax = value
    }
}
