package yo.lib.mp.model.landscape

import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager

/** The landscapes of the locations. */
class LandscapeManager(private val locationManager: LocationManager) {
    /** The landscape that a location shows: its own, or the village. */
    fun resolveLandscapeIdForLocationId(locationId: String): String {
        // A district shows its city's landscape; the village is used when that city has no info or
        // no landscape.
        return LocationInfoCollection.getOrNull(locationManager.resolveCityId(locationId))?.landscapeId ?: "com.yowindow.village"
    }
}
