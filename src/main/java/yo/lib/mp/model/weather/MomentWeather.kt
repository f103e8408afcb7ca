package yo.lib.mp.model.weather

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * The weather at one moment: temperature in degrees Celsius (NaN when unknown) and the sky.
 */
class MomentWeather {
    val onChange = Signal<Event>()
    var temperature = Float.NaN
    val sky = Sky()

    /** Takes the content of another weather, or none; onChange tells when it differs. */
    fun setContent(other: MomentWeather?) {
        val temperature = other?.temperature ?: Float.NaN
        val clouds = other?.sky?.clouds?.value
        val precipitation = other?.sky?.precipitation?.mode
        if (temperature.equals(this.temperature) && clouds == sky.clouds.value && precipitation == sky.precipitation.mode) return
        this.temperature = temperature
        sky.clouds.value = clouds
        sky.precipitation.mode = precipitation
        onChange.dispatch(Event("change"))
    }
}
