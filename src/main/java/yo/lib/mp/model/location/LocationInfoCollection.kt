package yo.lib.mp.model.location

/**
 * The infos of all the places the app knows, by id.
 */
object LocationInfoCollection {
    private val infos = HashMap<String, LocationInfo>()

    fun getOrNull(id: String?): LocationInfo? = id?.let { infos[it] }

    fun put(info: LocationInfo) {
        infos[checkNotNull(info.id) { "info has no id" }] = info
    }
}
