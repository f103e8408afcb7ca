package options

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.SoundOptions
import yo.lib.mp.model.options.UiOptions
import yo.lib.mp.model.options.UserWeatherOptions

/**
 * The user's options; onChange tells when one changes.
 */
object Options {
    @JvmField
    val onChange = Signal<Event>()
    private val values = LinkedHashMap<String, () -> Any?>()

    /** The options live in memory: they are there from the start. */
    fun isLoaded(): Boolean = true

    /** Tells the options' listeners that they changed. */
    fun apply() {
        onChange.dispatch(Event("change"))
    }

    /** The option of the name reads its current value through [value]. */
    fun record(name: String, value: () -> Any?) {
        values[name] = value
    }

    /** Each option with its current value, one per line. */
    override fun toString(): String {
        // the options load with their objects
        listOf(GeneralOptions, UiOptions, DebugOptions, SoundOptions, UserWeatherOptions)
        return values.entries.joinToString("\n") { "${it.key} = ${it.value()}" }
    }
}
