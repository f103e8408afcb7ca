/*
 * Starts a view intent from the application context; NEW_TASK is needed because that context is
 * not an activity.
 */
package web

import android.content.Intent
import android.net.Uri
import platform.AppContextProvider

/**
 * Opens web addresses in the device's browser.
 */
object UrlOpener {
    @JvmStatic
    fun open(url: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextProvider.get().context.startActivity(intent)
    }
}
