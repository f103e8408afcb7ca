package notification

import yo.lib.mp.model.options.option

/**
 * The options of the app's notifications: the ongoing temperature notification and the alerts.
 */
object NotificationOptions {
    var ongoing by option(false)
    var alerts by option(false)

    @JvmStatic
    fun isEnabled(): Boolean = ongoing

    @JvmStatic
    fun isAnyEnabled(): Boolean = ongoing || alerts
}
