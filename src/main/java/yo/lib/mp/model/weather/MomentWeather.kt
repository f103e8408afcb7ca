package yo.lib.mp.model.weather

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * The weather at one moment: temperature in degrees Celsius (NaN when unknown), the sky and the
 * visibility.
 */
class MomentWeather {
    val onChange = Signal<Event>()
    var temperature = Float.NaN
    val sky = Sky()
    val visibility = Visibility()
    /**
     * Set by invalidate and cleared by apply, so several changes before one apply tell onChange
     * once.
     */
    private var changed = false

    /** Marks the weather changed; apply() tells onChange. */
    fun invalidate() {
        changed = true
    }

    fun apply() {
        if (!changed) return
        changed = false
        onChange.dispatch(Event("change"))
    }

    /** Takes the content of another weather, or none; onChange tells when it differs. */
    fun setContent(other: MomentWeather?) {
        // A null other clears the weather: temperature and probability become NaN, clouds and
        // precipitation null.
        val temperature = other?.temperature ?: Float.NaN
        val clouds = other?.sky?.clouds?.value
        val precipitation = other?.sky?.precipitation?.mode
        val probability = other?.sky?.precipitation?.probability ?: Float.NaN
        // Float.equals, not ==, so NaN matches NaN and an unknown value taken twice dispatches
        // nothing; 0.0 and -0.0 count as different.
        if (temperature.equals(this.temperature) && clouds == sky.clouds.value && precipitation == sky.precipitation.mode &&
            probability.equals(sky.precipitation.probability)) return
        this.temperature = temperature
        sky.clouds.value = clouds
        sky.precipitation.mode = precipitation
        sky.precipitation.probability = probability
        // Dispatches at once, whatever apply's changed flag holds.
        onChange.dispatch(Event("change"))
    }
}
