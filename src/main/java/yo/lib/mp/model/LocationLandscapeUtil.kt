package yo.lib.mp.model

import yo.lib.mp.model.landscape.LandscapeInfoCollection

/** Which landscapes the user was told about, so that only the others count as new. */
object LocationLandscapeUtil {
    /**
     * A set, so marking a landscape twice keeps one entry.
     */
    private val notifiedIds = HashSet<String>()

    fun isNotified(landscapeId: String): Boolean = landscapeId in notifiedIds

    /** All the known landscapes were offered at the home location [homeId]. */
    @JvmStatic
    fun markAllLandscapesNotified(homeId: String?) {
        // Marks only the landscapes known now; any added later still count as new.
        LandscapeInfoCollection.getAll().forEach { notifiedIds.add(it.id) }
    }
}
