package yo.lib.mp.model.landscape

import platform.AppContextProvider
import java.io.File

/**
 * The landscape server: its address (a setting), the form of its landscape links
 * ("<server>/l/<id>") and comment links (a landscape link with "#commento-<id>"), and the cache of
 * the landscapes it sent.
 */
object LandscapeServer {
    var serverUrl = "http://landscape.weatherapp.example"

    @JvmStatic
    fun isLandscapeUrl(url: String): Boolean {
        // The scheme is dropped from both sides, so a link under either scheme matches; the rest
        // must begin with the server's host and "/l/".
        val host = serverUrl.substringAfter("://")
        return url.substringAfter("://").startsWith("$host/l/")
    }

    @JvmStatic
    fun isLandscapeCommentoUrl(url: String): Boolean = isLandscapeUrl(url) && url.contains("#commento-")

    @JvmStatic
    fun getCachePath(): String = File(AppContextProvider.get().context.cacheDir, "landscapes").path
}
