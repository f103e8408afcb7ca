package forecasticon

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.icon.WeatherIcon

/**
 * A weather icon of the icon set, for a weather by day or night, with the highest temperature of
 * the time it stands for.
 */
class ForecastIcon(private val iconSet: Sprite) : Container() {
    /** The id of the icon shown. */
    var now: String? = null
        private set
    /**
     * NaN until the first update, meaning no temperature is known yet.
     */
    private var temperatureMax = Float.NaN

    init {
        // The set's sprite is the only child, so scaling it scales the whole icon.
        addChild(iconSet)
    }

    fun update(weather: MomentWeather, night: Boolean) {
        now = WeatherIcon.pickId(weather, night)
        // Each update replaces the maximum with this weather's temperature.
        temperatureMax = weather.temperature
    }

    fun setWeather(weather: MomentWeather, night: Boolean) {
        update(weather, night)
    }

    /** Scales the icon from its size in the set. */
    fun setScaleFactor(factor: Float) {
        iconSet.scaleX = factor
        iconSet.scaleY = factor
    }

    fun getTemperatureMax(): Float = temperatureMax

    fun setTemperatureMax(value: Float) {
        temperatureMax = value
    }
}
