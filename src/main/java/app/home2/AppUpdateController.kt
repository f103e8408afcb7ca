package app.home2

import androidx.fragment.app.Fragment
import rs.lib.mp.RsError

/**
 * The store's in-app updates; no store can be had, so there is never an update to offer and a
 * check ends at once without one.
 */
class AppUpdateController(private val fragment: Fragment) {
    fun checkUpdate(flags: Int, callback: ((RsError?) -> Unit)? = null) {
        // This answers at once with no error, since there is no update to check for.
        callback?.invoke(null)
    }

    /** The update's answer: null, or the error that ended it. */
    fun interface UpdateCallback {
        fun onResult(error: RsError?)
    }

    fun requestAppUpdate(flags: Int, callback: UpdateCallback) {
        // The callback gets the same answer as checkUpdate: null, at once.
        checkUpdate(flags) { callback.onResult(it) }
    }

    fun onActivityResult(resultCode: Int) {
    }

    fun onResume() {
    }

    fun dispose() {
    }

    companion object {
        /** The store's page of the app, where an update is installed by hand. */
        @JvmStatic
        fun openLegacyUpdate(fragment: Fragment) {
            // The fragment is not used. The page opens by its URL.
            web.UrlOpener.open(yo.lib.mp.model.StoreUtil.productRatePageUrl)
        }
    }
}
