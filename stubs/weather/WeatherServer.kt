// Stand-in for the app's weather server, which can't be had: a small HTTP server on this machine
// that answers GET /weather?location=<id> with the weather its caller put in for that location id,
// and 404 for an id it has none for. It holds no forecast of its own.
package weather

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class WeatherServer {
    private val weathers = mutableMapOf<String, String>()
    private var server: HttpServer? = null

    /** The server answers the JSON for the location id from now on. */
    fun put(locationId: String, json: String) {
        synchronized(weathers) { weathers[locationId] = json }
    }

    /** Starts on a free port of this machine; the address that YoServer.serverUrl takes. */
    fun start(): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/weather") { exchange ->
            val query = exchange.requestURI.rawQuery?.split("&")?.firstOrNull { it.startsWith("location=") }
            val id = URLDecoder.decode(query?.substringAfter("location=") ?: "", "UTF-8")
            val body = synchronized(weathers) { weathers[id] }?.toByteArray()
            if (body == null) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            exchange.close()
        }
        server.start()
        this.server = server
        return "http://localhost:${server.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}
