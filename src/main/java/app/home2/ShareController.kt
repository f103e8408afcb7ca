package app.home2

import android.content.Intent
import androidx.fragment.app.Fragment
import locale.Settings
import yo.lib.mp.model.StoreUtil

/** Shares the app: the system's share sheet with a line and the app's store page. */
class ShareController(private val fragment: Fragment) {
    fun share() {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, Settings.get("Weather with a live landscape") + " " + StoreUtil.productRatePageUrl)
        // This always shows a chooser, even when a default share app is set.
        fragment.startActivity(Intent.createChooser(intent, Settings.get("Share")))
    }

    fun dispose() {
    }
}
