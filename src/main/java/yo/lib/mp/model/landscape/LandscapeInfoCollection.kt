package yo.lib.mp.model.landscape

/**
 * The landscapes the app knows, by id, in the order they became known.
 */
object LandscapeInfoCollection {
    private val infos = LinkedHashMap<String, LandscapeInfo>()

    fun get(id: String): LandscapeInfo? = infos[id]

    fun put(info: LandscapeInfo) {
        // A second put with the same id replaces the info but keeps its first place in the order.
        infos[info.id] = info
    }

    fun getAll(): Collection<LandscapeInfo> = infos.values
}
