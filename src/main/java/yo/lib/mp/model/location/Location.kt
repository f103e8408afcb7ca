package yo.lib.mp.model.location

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Signal
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.weather.LocationWeather
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * The place the app shows, by its id, with its weather. onChange carries a [LocationDelta].
 */
class Location {
    val onChange = Signal<DeltaEvent>()
    val weather = LocationWeather(this)
    var mainId: String? = null

    fun getId(): String? = mainId

    fun getInfo(): LocationInfo? = LocationInfoCollection.getOrNull(mainResolvedId)

    /**
     * Throws IllegalStateException naming mainId when the collection has no info for it.
     */
    fun requireInfo(): LocationInfo = checkNotNull(getInfo()) { "no info for $mainId" }

    /** The manager of the saved locations. */
    val locationManager: LocationManager
        get() = YoModel.locationManager

    /** The home location found by geolocation is shown. */
    fun isMainGeoLocation(): Boolean = mainId == "#home" && YoModel.locationManager.fixedHomeId == null

    val mainInfo: LocationInfo?
        get() = getInfo()

    /** The location's id, "#home" resolved to the home location's. */
    val mainResolvedId: String?
        get() = mainId?.let { YoModel.locationManager.resolveId(it) }

    /** Shows the landscape at this location from now on. */
    fun mainSelectLandscape(landscapeId: String) {
        // Without info the landscape stays as it was and no change is told.
        val info = getInfo() ?: return
        info.landscapeId = landscapeId
        onChange.dispatch(DeltaEvent("change", LocationDelta().apply { this.info = true }))
    }

    /** Night is when the sun's centre is more than 0.833 degrees below the horizon. */
    fun isNightAtGmt(gmt: Long): Boolean {
        // Without info it is never night.
        val info = getInfo() ?: return false
        // -0.833 degrees allows for refraction and the sun's radius, as sunrise and sunset are
        // usually defined.
        return sunAltitude(gmt, info.latitude.toDouble(), info.longitude.toDouble()) < Math.toRadians(-0.833)
    }

    /** The sun's altitude in radians, from the low-precision formulas of the Astronomical Almanac. */
    private fun sunAltitude(gmt: Long, latitude: Double, longitude: Double): Double {
        // Days since J2000, with fractions: 12 hours after it gives d = 0.5.
        val d = (gmt - J2000_MS) / 86400000.0
        val g = Math.toRadians(357.529 + 0.98560028 * d)
        val q = 280.459 + 0.98564736 * d
        val l = Math.toRadians(q + 1.915 * sin(g) + 0.020 * sin(2 * g))
        val e = Math.toRadians(23.439 - 0.00000036 * d)
        val rightAscension = atan2(cos(e) * sin(l), cos(l))
        val declination = asin(sin(e) * sin(l))
        // Greenwich mean sidereal time in degrees, plus east longitude, gives the local sidereal
        // time.
        val siderealDegrees = 280.46061837 + 360.98564736629 * d + longitude
        val hourAngle = Math.toRadians(siderealDegrees) - rightAscension
        val lat = Math.toRadians(latitude)
        return asin(sin(lat) * sin(declination) + cos(lat) * cos(declination) * cos(hourAngle))
    }

    companion object {
        /** 2000-01-01 12:00 GMT. */
        private const val J2000_MS = 946728000000L
    }
}
