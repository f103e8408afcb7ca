package permission

import android.app.AlarmManager
import android.content.Context
import android.os.Build

/** The permission to ring alarms at their exact time, which Android 12 (SDK 31) asks for. */
object ExactAlarmPermission {
    @JvmStatic
    fun isGranted(context: Context): Boolean =
        Build.VERSION.SDK_INT < 31 || checkNotNull(context.getSystemService(AlarmManager::class.java)).canScheduleExactAlarms()
}
