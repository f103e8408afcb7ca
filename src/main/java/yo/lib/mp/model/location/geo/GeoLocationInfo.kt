package yo.lib.mp.model.location.geo

/** Where the device was found last; NaN before it is found. */
class GeoLocationInfo {
    var latitude = Double.NaN
    var longitude = Double.NaN
}
