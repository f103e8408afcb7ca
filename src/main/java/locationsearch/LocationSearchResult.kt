package locationsearch

/** The location that the search picked; "here" picks the device's location. */
class LocationSearchResult(
    val locationId: String?,
    val isHereMeSelected: Boolean,
    val isNewHomeLocation: Boolean,
    val isInitialHome: Boolean
)
