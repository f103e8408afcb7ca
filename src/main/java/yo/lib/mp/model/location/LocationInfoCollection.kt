package yo.lib.mp.model.location

/**
 * The infos of all the places the app knows, by id.
 */
object LocationInfoCollection {
    private val infos = HashMap<String, LocationInfo>()

    /**
     * A null id finds nothing.
     */
    fun getOrNull(id: String?): LocationInfo? = id?.let { infos[it] }

    /** Throws when the collection has no info of the id. */
    fun get(id: String?): LocationInfo = checkNotNull(getOrNull(id)) { "no location info for $id" }

    fun put(info: LocationInfo) {
        // An info without an id throws; a second info with the same id replaces the first.
        infos[checkNotNull(info.id) { "info has no id" }] = info
    }
}
