package options

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * The user's options; onChange tells when one changes.
 */
object Options {
    val onChange = Signal<Event>()
}
