package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import locale.Settings
import platform.AppContextProvider
import yo.app.R

/** A weather notification of its own channel (rain, temperature leap); the debug menu tests it. */
class WeatherNotificationController(private val channelId: String, private val title: String, private val notificationId: Int) {
    fun testNotification() {
        val context = AppContextProvider.get().context
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(channelId, Settings.get(title), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_yowindow_24)
            .setContentTitle(Settings.get(title))
            .setContentText(Settings.get("Test notification"))
            .build()
        manager.notify(notificationId, notification)
    }
}
