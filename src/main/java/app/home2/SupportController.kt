/*
 * Opens the landscape server's "/support" page through the URL opener and keeps no state.
 */
package app.home2

import androidx.fragment.app.Fragment
import web.UrlOpener
import yo.lib.mp.model.landscape.LandscapeServer

/** The app's support page. */
class SupportController(private val fragment: Fragment) {
    fun openSupport() {
        UrlOpener.open(LandscapeServer.serverUrl + "/support")
    }
}
