package alarm

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import locale.Settings

/**
 * Cancel passes a null listener, so it only closes the dialog; openSettings runs for the positive
 * button alone.
 */
object ExactAlarmDialog {
    /** Explains the exact alarm permission; its button opens the system's setting of it. */
    @JvmStatic
    fun create(activity: Activity, openSettings: () -> Unit): AlertDialog = AlertDialog.Builder(activity)
        .setTitle(Settings.get("Alarms"))
        .setMessage(Settings.get("Allow the app to ring alarms at their exact time"))
        .setPositiveButton(Settings.get("Settings")) { _, _ -> openSettings() }
        .setNegativeButton(Settings.get("Cancel"), null)
        .create()
}
