package feature

import android.os.Build
import notification.NotificationOptions

/** The temperature in the status bar: the ongoing notification's icon. */
object StatusBarTemperature {
    /** Android draws a notification's icon from a bitmap since SDK 23. */
    @JvmStatic
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= 23

    /**
     * This is only the user's notification option; whether the device supports it is checked
     * separately by isSupported.
     */
    @JvmStatic
    fun isEnabled(): Boolean = NotificationOptions.isEnabled()
}
