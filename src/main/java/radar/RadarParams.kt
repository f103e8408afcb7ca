package radar

import android.os.Bundle
import yo.lib.mp.model.location.LocationInfo

/**
 * The arguments of the radar screen: where to centre it and the weather of the place.
 */
object RadarParams {
    @JvmStatic
    fun createWeatherInfo(info: LocationInfo): Bundle = Bundle().apply {
        putString("name", info.serverInfo.name)
        putFloat("timeZone", info.timeZone)
    }

    @JvmStatic
    fun createArgs(latitude: Double, longitude: Double, weatherInfo: Bundle, locationId: String?): Bundle = Bundle().apply {
        putDouble("latitude", latitude)
        putDouble("longitude", longitude)
        putBundle("weatherInfo", weatherInfo)
        putString("locationId", locationId)
    }
}
