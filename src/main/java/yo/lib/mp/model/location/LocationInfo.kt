package yo.lib.mp.model.location

/**
 * What the app knows of a place: its time zone, in hours east of GMT, and its coordinates.
 */
class LocationInfo(var id: String?) {
    var timeZone = 0f
    var latitude = 0f
    var longitude = 0f
}
