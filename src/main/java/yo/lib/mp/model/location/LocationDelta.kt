package yo.lib.mp.model.location

import yo.lib.mp.model.weather.WeatherDelta

/**
 * What changed in a location: everything, its weather, home, the selected place or its info.
 */
class LocationDelta {
    var all = false
    /**
     * Null when no weather change is told.
     */
    var weather: WeatherDelta? = null
    var home = false
    var switched = false
    var info = false
}
