package signals

import rs.lib.mp.event.Signal

/** A signal that tells its listeners that something changed, with no value. */
class Notifier<T> {
    val signal = Signal<T?>()

    fun dispatch() {
        signal.dispatch(null)
    }
}
