package weatherreport

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import locale.Settings

/** Asks the user what the weather is now; isSent tells that a report was sent. */
class ReportWeatherDialog : DialogFragment() {
    var onDismissListener: DialogInterface.OnDismissListener? = null
    var isSent = false
        private set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(Settings.get("Report weather"))
            .setNegativeButton(Settings.get("Cancel"), null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }
}
