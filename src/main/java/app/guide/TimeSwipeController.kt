package app.guide

import app.AppWindow
import locale.Settings
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/**
 * The time-swipe tutorial of the home screen: a message asks the user to swipe the time; it is
 * complete once the user moved the moment away from now.
 */
class TimeSwipeController(private val win: AppWindow) {
    @JvmField
    val onFinish = Signal<Event>()
    private var complete = false
    private var running = false

    private val momentListener = EventListener<Event> {
        // A change while the moment is still live is ignored. The tutorial completes on the first
        // change that leaves live time.
        if (!win.model.momentModel.moment.isLive) {
            complete = true
            // It stops before onFinish, so a listener of onFinish may start it again.
            stop()
            onFinish.dispatch(Event("finish"))
        }
    }

    fun isComplete(): Boolean = complete

    fun start() {
        // A second start would add the listener twice and show the message again.
        if (running) return
        running = true
        win.gl.setMessageText(Settings.get("Swipe the landscape to change time"))
        win.gl.createMessageBubble().start()
        win.model.momentModel.moment.onChange.add(momentListener)
    }

    fun startTimeSwipeTutorial() = start()

    private fun stop() {
        running = false
        win.model.momentModel.moment.onChange.remove(momentListener)
    }
}
