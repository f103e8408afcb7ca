package app.home2

import androidx.fragment.app.Fragment
import yo.lib.mp.model.options.GeneralSettings

/** Counts the sessions of the screen: each start after a stop is one. */
class SessionController(private val fragment: Fragment) {
    fun onStart() {
        // Every onStart counts, so returning from the background adds one.
        GeneralSettings.activitySessionCount = GeneralSettings.activitySessionCount + 1
    }

    fun onStop() {
    }

    fun dispose() {
    }
}
