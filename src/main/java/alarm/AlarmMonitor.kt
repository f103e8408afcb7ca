package alarm

import rs.lib.mp.event.Signal

/**
 * Tells the main screen of an alarm that starts while its activity is started.
 */
class AlarmMonitor {
    val onAlarmStarted = Signal<Any?>()
    /**
     * Whether the main screen's activity is started; false until something sets it.
     */
    var isActivityStarted = false
}
