/*
 * A blocking prompt that announces the end of temporary access and offers to open the purchase
 * screen. activate first clears isUnlockedForPeople on the billing model and then shows the
 * dialog. Closing the dialog in any way finishes the controller. dismissDialog lets the host close
 * the dialog and drop its reference.
 */
package app.guide

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import billing.PurchaseScreen
import locale.Settings
import yo.lib.mp.model.YoModel

class LicenseRestoredPrompt(controller: GuideHost) : BaseController(controller) {
    private var dialog: AlertDialog? = null

    init {
        isBlocking = true
    }

    @SuppressLint("InlinedApi")
    private fun showDialog() {
        val activity = host.win.fragment.requireActivity()

        val builder = AlertDialog.Builder(activity)
        // Message and title are literal strings, while the button label goes through Settings.get.
        builder.setMessage("Возможность оплаты в Google Play вернулась. \nПожалуйста, поддержите проект и оплатите подписку.")
        builder.setTitle("ВРЕМЕННЫЙ доступ завершен")
        builder.setPositiveButton(Settings.get("Remove limitations")) { dialog, which ->
            onRemoveLimitsClicked(activity, dialog, which)
        }
        val dialog = builder.create()
        // The blocking prompt ends with its dialog, however it is closed
        dialog.setOnDismissListener { finish() }
        this.dialog = dialog
        dialog.show()
    }

    private fun onRemoveLimitsClicked(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
        // A standard AlertDialog button closes the dialog after this runs, which triggers the
        // dismiss listener and finish.
        PurchaseScreen.open(activity, 0)
    }

    override fun dismissDialog() {
        dialog?.let {
            it.dismiss()
            this.dialog = null
        }
    }

    override fun activate() {
        // checkNotNull throws if there is no billing model, before any dialog is built.
        checkNotNull(YoModel.licenseManager.billingModel).isUnlockedForPeople = false
        showDialog()
    }
}
