package help

import androidx.fragment.app.Fragment
import rs.lib.mp.event.Signal
import web.UrlOpener
import yo.lib.mp.model.landscape.LandscapeServer

/**
 * The app's help: its page on the web; onClose tells when the help is left.
 */
class HelpController(private val fragment: Fragment) {
    val onClose = Signal<Any?>()

    fun open() {
        UrlOpener.open(LandscapeServer.serverUrl + "/help")
        // onClose fires as soon as the page is asked for, not when the user comes back.
        onClose.dispatch(null)
    }

    fun dispose() {
    }
}
