package yo.lib.mp.model.options

import options.Options
import rs.lib.mp.event.Event
import kotlin.properties.Delegates
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty

/** An option's value: a change is told through the options' onChange; the options' dump lists it. */
fun <T> option(initial: T) = PropertyDelegateProvider<Any?, ReadWriteProperty<Any?, T>> { owner, property ->
    Delegates.observable(initial) { _, old, new -> if (old != new) Options.onChange.dispatch(Event("change")) }.also {
        // Keyed by the owner's simple class name, e.g. "SoundOptions.volume", but a nested
        // Inspector gives just "Inspector.isVisible"; with no owner the key starts "null.".
        Options.record(owner?.javaClass?.simpleName + "." + property.name) { it.getValue(owner, property) }
    }
}
