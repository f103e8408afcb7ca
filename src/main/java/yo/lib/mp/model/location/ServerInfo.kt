package yo.lib.mp.model.location

/**
 * What the location server tells of a place: its name, and for a district the city it is part of.
 */
class ServerInfo {
    var name: String? = null
    var cityId: String? = null

    /**
     * Any place with a city id counts as a district.
     */
    fun isDistrict(): Boolean = cityId != null
}
