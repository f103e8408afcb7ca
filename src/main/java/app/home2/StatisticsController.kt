package app.home2

import android.content.Intent
import androidx.fragment.app.Fragment
import core.Analytics

/** Reports how the screen was opened and when it is ready. */
class StatisticsController(private val fragment: Fragment) {
    fun trackIntent(intent: Intent) {
        // An intent without an action is logged with an empty action.
        Analytics.logEvent("screen_opened", mapOf("action" to (intent.action ?: "")))
    }

    fun onAppReady() {
        Analytics.logEvent("app_ready", null)
    }

    fun dispose() {
    }
}
