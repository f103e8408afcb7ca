package yo.lib.mp.model.location.geo

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/** Where the device was found last (NaN before it is found) and the landscape shown there. */
class GeoLocationInfo {
    /**
     * Test with isNaN(): NaN never equals itself, so a comparison with == is always false.
     */
    var latitude = Double.NaN
    var longitude = Double.NaN
    var landscape: String? = null
    val onChange = Signal<Event>()

    fun apply() {
        onChange.dispatch(Event("change"))
    }
}
