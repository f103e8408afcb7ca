/*
 * Answers questions about the device and app from Android system services, the package manager and
 * the system configuration; nothing is cached, so each call reads the current state.
 */
package device

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.provider.Settings

/**
 * What the Android system says of the device and the app.
 */
object AndroidUtil {
    @JvmStatic
    fun isNotificationChannelEnabled(context: Context, channelId: String): Boolean {
        // Notification channels exist only from API 26, so older systems count every channel as
        // enabled.
        if (Build.VERSION.SDK_INT < 26) return true
        val manager = checkNotNull(context.getSystemService(NotificationManager::class.java))
        // A channel the app never created counts as disabled; one the user blocked has importance
        // NONE.
        val channel = manager.getNotificationChannel(channelId) ?: return false
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    @JvmStatic
    fun areNotificationsEnabled(context: Context): Boolean =
        checkNotNull(context.getSystemService(NotificationManager::class.java)).areNotificationsEnabled()

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The system's location settings. */
    @JvmStatic
    fun createLocationSettingsIntent(context: Context): Intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

    /**
     * Only a QWERTY keyboard counts; a 12-key keyboard gives false.
     */
    @JvmStatic
    fun hasHardwareKeyboard(): Boolean = Resources.getSystem().configuration.keyboard == Configuration.KEYBOARD_QWERTY
}
