package yo.lib.mp.model.location

import json.JsonHelper
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.thread.ThreadController
import time.DateUtils
import java.util.Calendar

/**
 * What the app knows of a place: its time zone, in hours east of GMT, its coordinates, its
 * landscape and what the server says of it.
 */
class LocationInfo(var id: String?) {
    var timeZone = 0f
    var latitude = 0f
    var longitude = 0f
    var landscapeId: String? = null
    var serverInfo = ServerInfo()
    var threadController: ThreadController? = null
    /** Tells that apply() made the changes of the info known. */
    val onChange = Signal<Event>()

    /** The ISO code of the place's country, in lower case. */
    var countryCode: String? = null

    /** The place's latitude and longitude. */
    class EarthPosition(val latitude: Double, val longitude: Double)

    val earthPosition: EarthPosition
        get() = EarthPosition(latitude.toDouble(), longitude.toDouble())

    val isUsa: Boolean
        get() = countryCode == "us"

    /** In a country of the Commonwealth of Independent States. */
    val isCis: Boolean
        get() = countryCode in CIS_COUNTRIES

    private var delta: LocationDelta? = null

    /** The change that the next apply() tells. */
    fun requestDelta(): LocationDelta = delta ?: LocationDelta().also { delta = it }

    fun apply() {
        // apply() without requestDelta() still tells a change, with an empty delta.
        val delta = delta ?: LocationDelta()
        // Cleared before the dispatch, so a listener that calls requestDelta() starts the next
        // change, not this one.
        this.delta = null
        onChange.dispatch(DeltaEvent("change", delta))
    }

    /** The info of the city that this place is in: its own when it is a city. */
    fun resolveCityInfo(): LocationInfo = serverInfo.cityId?.let { LocationInfoCollection.getOrNull(it) } ?: this

    /** Saturday and Sunday are the weekend. */
    fun isWeekend(localDay: Long): Boolean =
        DateUtils.getDayOfWeek(localDay).let { it == Calendar.SATURDAY || it == Calendar.SUNDAY }

    /** Reads {"landscape", "server": {"id", "name", "latitude", "longitude", "e_time_zone", "city_id", "country_code"}}; false without a server id. */
    fun readJson(json: JsonObject): Boolean {
        val server = json["server"] as? JsonObject ?: return false
        // A missing or blank id makes the read fail before id or any other field is touched.
        id = LocationId.normalizeIdOrNull(JsonHelper.getString(server, "id")) ?: return false
        landscapeId = JsonHelper.getString(json, "landscape")
        serverInfo = ServerInfo().apply {
            name = JsonHelper.getString(server, "name")
            cityId = LocationId.normalizeIdOrNull(JsonHelper.getString(server, "city_id"))
        }
        // Missing or unparsable coordinates become 0, not an error.
        latitude = JsonHelper.getString(server, "latitude")?.toFloatOrNull() ?: 0f
        longitude = JsonHelper.getString(server, "longitude")?.toFloatOrNull() ?: 0f
        // A time zone that is not a number throws NumberFormatException from parseTimeZone.
        timeZone = JsonHelper.getString(server, "e_time_zone")?.let { parseTimeZone(it) } ?: 0f
        countryCode = JsonHelper.getString(server, "country_code")?.lowercase()
        return true
    }

    fun copy(): LocationInfo = LocationInfo(id).also {
        it.timeZone = timeZone
        it.latitude = latitude
        it.longitude = longitude
        it.landscapeId = landscapeId
        // A new ServerInfo, so the copy's server info can change without touching this one's.
        it.serverInfo = ServerInfo().apply { name = serverInfo.name; cityId = serverInfo.cityId }
        // The thread controller is shared, not copied; the copy gets its own onChange and no
        // pending delta.
        it.threadController = threadController
        it.countryCode = countryCode
    }

    companion object {
        private val CIS_COUNTRIES = setOf("am", "az", "by", "kg", "kz", "md", "ru", "tj", "uz")

        /** Throws when the text is not the JSON of a location. */
        fun parseJsonString(text: String): LocationInfo {
            val info = LocationInfo(null)
            require(info.readJson(JsonUtil.parseObject(text))) { "no server id in $text" }
            return info
        }

        /** "01:00" is 1 hour, "-03:30" is -3.5. */
        private fun parseTimeZone(text: String): Float {
            val negative = text.startsWith("-")
            // The appended 0 stands in for the minutes when there is no colon: "5" gives [5, 0], 5
            // hours. "-03:30" gives 3 and 30, then -3.5.
            val (hours, minutes) = text.trimStart('-', '+').split(":").map { it.toInt() } + listOf(0)
            val zone = hours + minutes / 60f
            return if (negative) -zone else zone
        }
    }
}
