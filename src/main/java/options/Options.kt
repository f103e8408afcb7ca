package options

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * The user's options; onChange tells when one changes.
 */
object Options {
    @JvmField
    val onChange = Signal<Event>()

    /** The options live in memory: they are there from the start. */
    fun isLoaded(): Boolean = true

    /** Tells the options' listeners that they changed. */
    fun apply() {
        onChange.dispatch(Event("change"))
    }
}
