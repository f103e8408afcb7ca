package app.home2

import alarm.AlarmInstance
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import locale.Settings

/**
 * An alarm that rings over the main screen: its dialog stays until the user stops it, by its
 * button or by back.
 */
class AlarmController(private val fragment: Fragment) {
    private var dialog: AlertDialog? = null
    var alarm: AlarmInstance? = null
        private set

    fun startAlarm(alarm: AlarmInstance) {
        // A ringing alarm's dialog closes before the new one opens, so only one dialog is ever
        // kept.
        stopAlarm()
        this.alarm = alarm
        // The dialog is not cancelable, so only its button or onBackPressed stops the alarm.
        dialog = AlertDialog.Builder(fragment.requireActivity())
            .setTitle(Settings.get("Alarm"))
            .setPositiveButton(Settings.get("Stop")) { _, _ -> stopAlarm() }
            .setCancelable(false)
            .show()
    }

    /** An alarm intent: the alarm of its "alarm_id" extra rings. */
    fun handleAlarmIntent(intent: Intent) {
        // A missing extra gives the alarm the id -1.
        startAlarm(AlarmInstance(intent.getLongExtra("alarm_id", -1L)))
    }

    private fun stopAlarm() {
        dialog?.dismiss()
        dialog = null
        alarm = null
    }

    /** Back stops a ringing alarm. */
    fun onBackPressed(): Boolean {
        // Back is taken only while an alarm rings. Otherwise it passes on.
        if (alarm == null) return false
        stopAlarm()
        return true
    }

    fun onPause() {
    }

    fun onStop() {
    }

    fun dispose() {
        stopAlarm()
    }
}
