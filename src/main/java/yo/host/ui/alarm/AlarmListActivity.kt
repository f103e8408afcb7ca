package yo.host.ui.alarm

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.ExtrasActivity

/** The list of the user's alarms. */
class AlarmListActivity : ExtrasActivity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AlarmListActivity::class.java))
        }

        /** Opens the list at the alarm of the data. */
        @JvmStatic
        fun open(activity: Activity, data: Uri?) {
            // With null data this opens the list just as start does.
            activity.startActivity(Intent(activity, AlarmListActivity::class.java).setData(data))
        }
    }
}
