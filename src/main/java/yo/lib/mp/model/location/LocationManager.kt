package yo.lib.mp.model.location

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import yo.lib.mp.model.location.geo.GeoLocationInfo

/**
 * The saved locations: load() reads them from the options database into the collection of
 * location infos, with the manager's own properties; onChange tells when they are applied. Its
 * location is the one the app shows.
 */
class LocationManager {
    val onChange = Signal<Event>()
    val repository = LocationRepository()
    val location = Location()
    val geoLocationInfo = GeoLocationInfo()

    /** The home location the user fixed, instead of the one found by geolocation; null for none. */
    var fixedHomeId: String? = null

    /** The id that "#home" stands for. */
    fun resolveHomeId(): String? = fixedHomeId

    /** The selected location's id ("#home" for the home location). */
    val selectedId: String?
        get() = repository.selectedId

    fun load(): LocationManagerLoadTask = LocationManagerLoadTask(this).also { it.start() }

    fun apply() {
        onChange.dispatch(Event("change"))
    }
}
