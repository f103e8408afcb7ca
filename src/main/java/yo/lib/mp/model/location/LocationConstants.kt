package yo.lib.mp.model.location

object LocationConstants {
    /**
     * Lower-case codes, compared as given: "DE" and null are not in the set.
     */
    private val FORECA_RADAR_COUNTRIES = setOf(
        "at", "be", "ch", "cz", "de", "dk", "ee", "es", "fi", "fr", "gb", "ie", "it", "lt", "lv", "nl", "no", "pl", "pt", "se"
    )

    /** The radar of the Foreca map service covers the country. */
    @JvmStatic
    fun isForecaRadarCountry(countryCode: String?): Boolean = countryCode in FORECA_RADAR_COUNTRIES
}
