package yo.lib.mp.model.location

/**
 * Location ids: a GeoNames id is "gn:" and its number.
 */
object LocationId {
    /** A bare number becomes a GeoNames id; null or blank is no id. */
    fun normalizeIdOrNull(id: String?): String? {
        if (id.isNullOrBlank()) return null
        // "12345" becomes "gn:12345"; an id with any character that is not a digit stays as it is.
        return if (id.all { it.isDigit() }) "gn:$id" else id
    }

    /** The GeoNames number of an id ("gn:" taken off); null stays null. */
    fun stripGnOrNull(id: String?): String? = id?.removePrefix("gn:")
}
