package yo.app.view.ads

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import locale.Settings

/**
 * Asks the free edition's user to confirm leaving the app (the ad beside the question can't be
 * had: no ad service).
 */
class ExitAdController(private val fragment: Fragment) {
    private var dialog: AlertDialog? = null

    /** Nothing to prepare: there is no ad to load. */
    fun start() {
    }

    fun openDialog() {
        val activity = fragment.requireActivity()
        // Kept so dispose can close it; Yes finishes the activity, and No only closes the dialog.
        dialog = AlertDialog.Builder(activity)
            .setMessage(Settings.get("Exit?"))
            .setPositiveButton(Settings.get("Yes")) { _, _ -> activity.finish() }
            .setNegativeButton(Settings.get("No"), null)
            .show()
    }

    /**
     * Does nothing when no dialog was opened.
     */
    fun dispose() {
        dialog?.dismiss()
        dialog = null
    }
}
