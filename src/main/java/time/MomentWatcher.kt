package time

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.time.Moment

/**
 * Passes on each change of a moment until it is disposed.
 */
class MomentWatcher(private val moment: Moment) {
    val onChange = Signal<Event>()
    private val listener = EventListener<Event> { onChange.dispatch(it) }

    init {
        moment.onChange.add(listener)
    }

    fun dispose() {
        moment.onChange.remove(listener)
    }
}
