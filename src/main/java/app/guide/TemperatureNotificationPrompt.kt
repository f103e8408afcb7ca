/*
 * Tells the user that the status-bar temperature is gone because notifications are off, and offers
 * to open notification settings. The companion's builder can be reused: activate passes a callback
 * that finishes the controller, while other callers can pass their own. A checkbox, checked by
 * default, decides on dismissal how the next offer is scheduled, either with a doubling launch gap
 * or with -1.
 */
package app.guide

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import feature.StatusBarTemperature
import locale.Settings
import permission.NotificationPermission
import yo.app.R
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings

class TemperatureNotificationPrompt(host: GuideHost) : BaseController(host) {

    private fun showDialog() {
        val context = host.win.context
        val builder = createDialog(context) {
            finish()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    override fun activate() {
        showDialog()
    }

    companion object {
        fun canShow(): Boolean {
            return StatusBarTemperature.isSupported() && StatusBarTemperature.isEnabled()
        }

        /**
         * Opens the app's notification settings when notifications are off entirely. Opens the
         * "prima" channel's settings when only that channel is off, and otherwise opens the app
         * settings again.
         */
        private fun onOpenSettingsClicked(context: Context, dialog: DialogInterface, which: Int) {
            val enabled = NotificationPermission.areEnabled(context)
            val channelEnabled = NotificationPermission.isChannelEnabled(context, "prima")
            if (!enabled) {
                NotificationPermission.openSettings(context)
            } else if (!channelEnabled) {
                NotificationPermission.openChannelSettings(context, "prima")
            } else {
                NotificationPermission.openSettings(context)
            }
        }

        private fun onDialogDismissed(checkbox: CheckBox, dismissed: () -> Unit, dialog: DialogInterface) {
            // For example, with 10 sessions and a delta of 5, the next offer is due at session 15
            // and the stored delta becomes 10. The old delta sets this schedule, and the doubled
            // one is used the time after.
            if (checkbox.isChecked) {
                val count = GeneralSettings.activitySessionCount
                val delta = GeneralOptions.getOfferLaunchDelta("temperatureNotificationMissing")
                GeneralOptions.setOfferLaunchDelta("temperatureNotificationMissing", delta * 2)
                val nextCount = count + delta
                GeneralOptions.setNextOfferLaunchCount("temperatureNotificationMissing", nextCount)
            } else {
                // With the box cleared, -1 is stored instead of a session count.
                GeneralOptions.setNextOfferLaunchCount("temperatureNotificationMissing", -1)
            }
            dismissed.invoke()
        }

        fun createDialog(context: Context, dismissed: () -> Unit): AlertDialog.Builder {
            val view = View.inflate(context, R.layout.alert_check_box, null)
            val checkbox = view.findViewById<View>(R.id.alert_checkbox) as CheckBox
            checkbox.isChecked = true
            checkbox.text = Settings.get("Remind Me Later")
            val title = Settings.get("Temperature is gone from the status bar.")
            val builder = AlertDialog.Builder(context)
            builder.setMessage(
                Settings.get("Cause: notifications were disabled for YoWindow.") + "\n                    \n" +
                        Settings.get("Enable notifications to display the temperature.")
            )
            builder.setTitle(title)
            builder.setIcon(R.drawable.ic_yowindow_circle_icon)
            builder.setCancelable(true)
            builder.setView(view)
            builder.setPositiveButton(Settings.format("Open {0}", Settings.get("Notification Settings"))) { dialog, which ->
                onOpenSettingsClicked(context, dialog, which)
            }
            // The listener runs on every dismissal, whether by button, back or an outside tap, so
            // the checkbox choice is recorded before dismissed is invoked.
            builder.setOnDismissListener {
                onDialogDismissed(checkbox = checkbox, dismissed = dismissed, dialog = it)
            }
            return builder
        }
    }
}
