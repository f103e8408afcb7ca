package app.home2

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * The app's remote notifications: a main-screen intent from one of them is its to handle.
 */
class NotificationController(private val fragment: Fragment) {
    /** True when the intent came from a remote notification, which opens the app and no more. */
    fun handleIntent(intent: Intent): Boolean = NotificationIntents.isFirebaseMainIntent(intent)

    fun dispose() {
    }
}
