package yo.lib.mp.model.options

import options.Options
import rs.lib.mp.event.Event
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/** An option's value: a change is told through the options' onChange. */
fun <T> option(initial: T): ReadWriteProperty<Any?, T> =
    Delegates.observable(initial) { _, old, new -> if (old != new) Options.onChange.dispatch(Event("change")) }
