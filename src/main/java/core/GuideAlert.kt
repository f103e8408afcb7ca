/*
 * Shows a guide's message in an AlertDialog with an OK button, and optionally a checkbox seeded
 * from showAgain. The message and the box's visibility must be set before show, which reads them
 * once. Closing by any means copies the box back into showAgain and then dispatches onClose.
 */
package core

import android.app.Activity
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import locale.Settings
import rs.lib.mp.event.Signal
import yo.app.R

/**
 * A guide's alert: its message, and a "show again" box when asked for. onClose tells when it
 * closes; showAgain then holds the box's state.
 */
class GuideAlert(private val activity: Activity, private val type: Int) {
    @JvmField
    var showAgain = true
    @JvmField
    val onClose = Signal<Any?>()
    private var message = ""
    private var showAgainVisible = false
    private var dialog: AlertDialog? = null

    fun setMessage(text: String) {
        message = text
    }

    fun setShowAgainVisible(visible: Boolean) {
        showAgainVisible = visible
    }

    fun show() {
        val builder = AlertDialog.Builder(activity).setMessage(message).setPositiveButton(Settings.get("OK"), null)
        var checkBox: CheckBox? = null
        // The box is inflated only when asked for, so without it showAgain keeps its earlier
        // value.
        if (showAgainVisible) {
            val view = activity.layoutInflater.inflate(R.layout.alert_check_box, null)
            checkBox = view.findViewById(R.id.alert_checkbox)
            checkBox.text = Settings.get("Show again")
            checkBox.isChecked = showAgain
            builder.setView(view)
        }
        builder.setOnDismissListener {
            checkBox?.let { showAgain = it.isChecked }
            // Cleared on close, so dismiss does nothing once the dialog is gone.
            dialog = null
            onClose.dispatch(null)
        }
        dialog = builder.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
