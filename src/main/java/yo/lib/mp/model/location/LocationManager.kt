package yo.lib.mp.model.location

import rs.lib.mp.event.DeltaEvent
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

    /** The id that "#home" stands for: the fixed home, else the default location that the load always adds. */
    fun resolveHomeId(): String? = fixedHomeId ?: DEFAULT_HOME_ID

    /** The home location follows the device's position. */
    var isGeoLocationEnabled = true

    /** The last location selected other than home; null for none. */
    var recentLocation: String? = null
        private set

    /** The selected location's id; "#home", the home location, when none was picked. */
    val selectedId: String
        get() = repository.selectedId ?: HOME_ID

    /** Shows the location from now on: it becomes the selected one and the app's location. */
    fun selectLocation(id: String, isHome: Boolean = false) {
        // Stored even when the id is already shown.
        repository.selectedId = id
        // Home is never kept as recent, whether marked by the flag or by "#home".
        if (!isHome && id != HOME_ID) recentLocation = id
        // Reselecting the location already shown dispatches nothing.
        if (location.mainId == id) return
        location.mainId = id
        // switched makes the location's weather clear its forecast and load it again.
        location.onChange.dispatch(DeltaEvent("change", LocationDelta().apply { all = true; switched = true }))
    }

    /** The id, "#home" resolved to the home location's. */
    fun resolveId(id: String): String = if (id == HOME_ID) resolveHomeId() ?: id else id

    /** The id of the city of the location ("#home" resolved first): a district's city, else itself. */
    fun resolveCityId(id: String): String {
        val resolved = resolveId(id)
        // One level only: a city id of the city is not followed.
        return LocationInfoCollection.getOrNull(resolved)?.serverInfo?.cityId ?: resolved
    }

    fun resolveCityIdOrNull(id: String?): String? = id?.let { resolveCityId(it) }

    /**
     * The task is started before it is returned.
     */
    fun load(): LocationManagerLoadTask = LocationManagerLoadTask(this).also { it.start() }

    /** The saved locations changed; apply() tells it. */
    fun invalidate() {
    }

    fun apply() {
        onChange.dispatch(Event("change"))
    }

    private companion object {
        const val HOME_ID = "#home"
        const val DEFAULT_HOME_ID = "gn:2640729"
    }
}
