package app.home2

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import locale.Settings

/**
 * The app's remote notifications: a main-screen intent from one of them is its to handle.
 */
class NotificationController(private val fragment: Fragment) {
    /** A remote notification's intent: its message shows, under its title. True when it was one. */
    fun handleIntent(intent: Intent): Boolean {
        // Only a main intent from a remote notification is handled. Any other intent is left to
        // the caller.
        if (!NotificationIntents.isFirebaseMainIntent(intent)) return false
        // Without a message the intent still counts as handled, but nothing shows.
        val message = intent.getStringExtra(NotificationIntents.MESSAGE_KEY) ?: return true
        AlertDialog.Builder(fragment.requireActivity())
            .setTitle(intent.getStringExtra(NotificationIntents.TITLE_KEY))
            .setMessage(message)
            .setPositiveButton(Settings.get("OK"), null)
            .show()
        return true
    }

    fun dispose() {
    }
}
