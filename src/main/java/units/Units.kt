package units

import options.Options
import rs.lib.mp.event.Event
import kotlin.math.roundToInt

/**
 * Formats values in the user's unit system, one of the options.
 */
object Units {
    val METRIC = UnitSystem(fahrenheit = false, degreeSign = false)
    val US = UnitSystem(fahrenheit = true, degreeSign = false)

    /**
     * Starts metric; only setUnitSystem changes it.
     */
    private var unitSystem = METRIC

    fun getUnitSystem(): UnitSystem = unitSystem

    fun setUnitSystem(value: UnitSystem) {
        // UnitSystem is a plain class, so this compares references; an unchanged system sends no
        // change event.
        if (unitSystem == value) return
        unitSystem = value
        Options.onChange.dispatch(Event("units"))
    }

    /** A value of the aspect, given in metric units, rounded and with its unit when asked. */
    fun formatValue(aspect: String, value: Float, withUnit: Boolean): String {
        // Only temperature is known; any other aspect throws IllegalArgumentException.
        require(aspect == "temperature") { "unknown aspect $aspect" }
        // Celsius to Fahrenheit: 20 gives 68, and -40 stays -40.
        val degrees = if (unitSystem.fahrenheit) value * 9f / 5f + 32f else value
        val text = degrees.roundToInt().toString()
        return if (withUnit) text + if (unitSystem.fahrenheit) "°F" else "°C" else text
    }
}
