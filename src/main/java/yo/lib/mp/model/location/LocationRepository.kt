package yo.lib.mp.model.location

import json.JsonHelper
import kotlinx.serialization.json.JsonObject

/**
 * The saved properties of the location manager: the selected location.
 */
class LocationRepository {
    /** True when the store held no saved locations at the last load. */
    var isFirstLaunch = false
    var selectedId: String? = null

    fun readJson(json: JsonObject) {
        // A bare number is stored as a "gn:" id; a missing or blank value clears the selection.
        selectedId = LocationId.normalizeIdOrNull(JsonHelper.getString(json, "selectedId"))
    }
}
