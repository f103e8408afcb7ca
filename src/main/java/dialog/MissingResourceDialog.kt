package dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import locale.Settings

/**
 * The dialog cannot be cancelled, so OK is the only way out and the activity always finishes.
 */
object MissingResourceDialog {
    /** Tells that a part of the app is missing from the install; OK closes the app. */
    @JvmStatic
    fun create(activity: Activity, resourceName: String): AlertDialog = AlertDialog.Builder(activity)
        .setTitle(Settings.get("Error"))
        .setMessage(Settings.format("The app is damaged: {0} not found. Please reinstall it.", resourceName))
        .setPositiveButton("OK") { _, _ -> activity.finish() }
        .setCancelable(false)
        .create()
}
