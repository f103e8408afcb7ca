// Stand-in for the location search server, which can't be had: a small HTTP server on this machine
// that answers GET <path>?q=<text> with the JSON array of the locations it holds whose name has a
// word starting with the text (case ignored), at most ten.
package locationsearch

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class LocationSearchServer(private val locations: List<JsonObject> = CITIES) {
    private var server: HttpServer? = null

    /** Starts on a free port of this machine; the address of its search. */
    fun start(): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext(PATH) { exchange ->
            val query = exchange.requestURI.rawQuery?.split("&")?.firstOrNull { it.startsWith("q=") }
            val text = URLDecoder.decode(query?.substringAfter("q=") ?: "", "UTF-8")
            val body = JsonArray(search(text)).toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        this.server = server
        return "http://localhost:${server.address.port}$PATH"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun search(text: String): List<JsonObject> {
        val prefix = text.trim().lowercase()
        if (prefix.isEmpty()) return emptyList()
        return locations.filter { location ->
            val name = location["server"]!!.jsonObject["name"]!!.jsonPrimitive.content.lowercase()
            name.split(' ', '-').any { it.startsWith(prefix) }
        }.take(10)
    }

    companion object {
        const val PATH = "/location_search"

        private fun city(id: String, name: String, latitude: String, longitude: String, timeZone: String, country: String) =
            JsonObject(mapOf("server" to JsonObject(mapOf(
                "id" to JsonPrimitive(id), "name" to JsonPrimitive(name), "latitude" to JsonPrimitive(latitude),
                "longitude" to JsonPrimitive(longitude), "e_time_zone" to JsonPrimitive(timeZone), "country_code" to JsonPrimitive(country)
            ))))

        val CITIES = listOf(
            city("gn:2643743", "London", "51.51", "-0.13", "00:00", "GB"),
            city("gn:2988507", "Paris", "48.85", "2.35", "01:00", "FR"),
            city("gn:5128581", "New York", "40.71", "-74.01", "-05:00", "US"),
            city("gn:5368361", "Los Angeles", "34.05", "-118.24", "-08:00", "US"),
            city("gn:524901", "Moscow", "55.75", "37.62", "03:00", "RU"),
            city("gn:1850147", "Tokyo", "35.69", "139.69", "09:00", "JP"),
            city("gn:2640729", "Oxford", "51.75", "-1.26", "00:00", "GB")
        )
    }
}
