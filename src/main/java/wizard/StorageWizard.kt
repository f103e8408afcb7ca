/*
 * Shows a yes/no dialog with a "Show again" box that starts checked. Every close records the box,
 * clears the stored dialog and dispatches the result on onFinish, so callers hear exactly once per
 * start.
 */
package wizard

import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import locale.Settings
import rs.lib.mp.event.Signal
import storage.StorageAccessMode
import ui.ActivityResultController
import yo.app.R

/** Asks the user to set up the landscapes' storage; onFinish tells OK or CANCEL. */
class StorageWizard(private val fragment: Fragment, private val resultController: ActivityResultController) {
    enum class Result { OK, CANCEL }

    @JvmField
    val onFinish = Signal<Result>()
    private var showAgain = true
    private var dialog: AlertDialog? = null

    fun isShowAgain(): Boolean = showAgain

    fun start(mode: StorageAccessMode) {
        val view = fragment.layoutInflater.inflate(R.layout.alert_check_box, null)
        val checkBox: CheckBox = view.findViewById(R.id.alert_checkbox)
        checkBox.text = Settings.get("Show again")
        checkBox.isChecked = true
        // Stays CANCEL unless OK is tapped. The button's handler runs before the dismiss listener,
        // so the listener dispatches OK.
        var result = Result.CANCEL
        dialog = AlertDialog.Builder(fragment.requireContext())
            .setTitle(Settings.get("Move your landscapes to the app's folder?"))
            .setView(view)
            .setPositiveButton(Settings.get("OK")) { _, _ -> result = Result.OK }
            .setNegativeButton(Settings.get("Cancel"), null)
            .setOnDismissListener {
                // Read on every close, including cancel, so unchecking and cancelling still stops
                // the next prompt.
                showAgain = checkBox.isChecked
                // Cleared before dispatch, so a later cancel() does nothing.
                dialog = null
                onFinish.dispatch(result)
            }
            .show()
    }

    /**
     * Dismissing runs the dismiss listener, so onFinish still fires, with CANCEL.
     */
    fun cancel() {
        dialog?.dismiss()
    }
}
