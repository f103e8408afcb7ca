/*
 * Shows a blocking prompt that asks for exact-alarm permission, unless the permission is already
 * granted. activate either finishes at once or shows the dialog, whose action opens the system
 * exact-alarm settings screen. Any dismissal of the dialog finishes the controller. The dialog is
 * kept in a field so the host can close it through dismissDialog.
 */
package app.guide

import alarm.ExactAlarmDialog
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import permission.ExactAlarmPermission

class ExactAlarmPermissionPrompt(controller: GuideHost) : BaseController(controller) {
    private var dialog: AlertDialog? = null

    init {
        isBlocking = true
    }

    @SuppressLint("InlinedApi")
    private fun showDialog() {
        val activity = host.win.fragment.requireActivity()

        val dialog = ExactAlarmDialog.create(activity) {
            // The settings action exists only from API 31, so on older releases the check throws
            // inside the callback.
            check(Build.VERSION.SDK_INT >= 31)
            activity.startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM))
        }
        dialog.setOnDismissListener { d -> onDialogDismissed(d) }
        this.dialog = dialog
        dialog.show()
    }

    private fun onDialogDismissed(d: DialogInterface) {
        finish()
    }

    override fun dismissDialog() {
        dialog?.let {
            it.dismiss()
            // Clearing the reference makes a second dismissDialog call a no-op.
            this.dialog = null
        }
    }

    override fun activate() {
        val context = host.win.context

        if (ExactAlarmPermission.isGranted(context)) {
            // exact alarm permission is already granted: the blocking prompt ends at once
            finish()
            return
        }

        showDialog()
    }
}
