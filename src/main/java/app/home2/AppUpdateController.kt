package app.home2

import androidx.fragment.app.Fragment
import rs.lib.mp.RsError

/**
 * The store's in-app updates; no store can be had, so there is never an update to offer and a
 * check ends at once without one.
 */
class AppUpdateController(private val fragment: Fragment) {
    fun checkUpdate(flags: Int, callback: ((RsError?) -> Unit)? = null) {
        callback?.invoke(null)
    }

    fun onActivityResult(resultCode: Int) {
    }

    fun onResume() {
    }

    fun dispose() {
    }
}
