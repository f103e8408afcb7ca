package com.android.deskclock

import android.app.Activity
import core.Log

/**
 * Sets the user's alarms in the system's alarm manager again when the app starts; this build keeps
 * no alarms, so there is nothing to set.
 */
object YoAlarmInitReceiver {
    @JvmStatic
    fun schedule(activity: Activity?) {
        // Logs the same line on every call. Nothing is scheduled, whatever activity is passed.
        Log.info("alarms scheduled: none")
    }
}
