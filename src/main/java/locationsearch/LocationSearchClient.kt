package locationsearch

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import yo.lib.mp.model.location.LocationInfo
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Asks the location search server for the locations whose name matches a text. */
object LocationSearchClient {
    /** The address of the server's search; a setting. */
    var serverUrl = "http://localhost:8080/location_search"

    /** Blocks: call it off the main thread. */
    fun search(text: String): List<LocationInfo> {
        // The text is URL-encoded as UTF-8: "New York" becomes "New+York".
        val connection = URL(serverUrl + "?q=" + URLEncoder.encode(text, "UTF-8")).openConnection() as HttpURLConnection
        // An HTTP error status makes inputStream throw; the finally block still disconnects.
        val body = try {
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
        // Entries that readJson rejects are dropped; a body that is not a JSON array throws.
        return Json.parseToJsonElement(body).jsonArray.mapNotNull { json ->
            LocationInfo(null).takeIf { it.readJson(json.jsonObject) }
        }
    }
}
