package dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import locale.Settings

/**
 * OK only closes the dialog; removing an edition is left to the user.
 */
object EditionConflictDialog {
    /** Both the free and the paid edition are installed: one of them is enough. */
    @JvmStatic
    fun create(activity: Activity): AlertDialog = AlertDialog.Builder(activity)
        .setMessage(Settings.get("Both editions of the app are installed. Please remove one of them."))
        .setPositiveButton("OK", null)
        .create()
}
