package yo.lib.mp.model.location.moment

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.time.Moment
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.MomentWeather

/**
 * A moment at a location and what it is like there: the forecast weather and whether it is night.
 * While enabled it follows the location's time zone and weather and the moment's changes; onChange
 * carries a [MomentModelDelta], and [day] tells when the moment's local day changes.
 */
class MomentModel(val location: Location, val name: String) {
    /** The local day of the moment. */
    class Day {
        val onChange = Signal<Event>()
        /**
         * Long.MIN_VALUE so that the first update always counts as a day change and tells
         * dayChange.
         */
        var localDay = Long.MIN_VALUE
            internal set
    }

    /** The weather of the moment as the provider forecasts it. */
    class WeatherController(val providerWeather: MomentWeather)

    val moment = Moment()
    val weather = MomentWeather()
    val weatherController = WeatherController(weather)
    val onChange = Signal<DeltaEvent>()
    val day = Day()
    var isNight = false
        private set
    private var enabled = false

    private val locationListener = EventListener<DeltaEvent> {
        // The new time zone is set and the moment applied before update reads its GMT and local
        // day.
        location.getInfo()?.let { moment.setTimeZone(it.timeZone) }
        moment.apply()
        update(true)
    }

    /**
     * A change of the moment alone is not "all".
     */
    private val momentListener = EventListener<Event> { update(false) }

    fun setEnabled(value: Boolean) {
        if (enabled == value) return
        enabled = value
        if (value) {
            location.onChange.add(locationListener)
            moment.onChange.add(momentListener)
            // Enabling brings the moment and weather up to date at once, without waiting for a
            // first event.
            location.getInfo()?.let { moment.setTimeZone(it.timeZone) }
            moment.apply()
            update(true)
        } else {
            // Disabling only stops listening; the last weather, night and day are kept.
            location.onChange.remove(locationListener)
            moment.onChange.remove(momentListener)
        }
    }

    fun dispose() {
        setEnabled(false)
    }

    private fun update(all: Boolean) {
        val gmt = moment.getGmt()
        weather.setContent(location.weather.forecast.findForecastIntervalForGmt(gmt)?.weather)
        isNight = location.isNightAtGmt(gmt)
        onChange.dispatch(DeltaEvent("change", MomentModelDelta(all)))
        val localDay = moment.getLocalDay()
        // dayChange comes after the change event, so its listeners see the weather and night
        // already updated.
        if (localDay != day.localDay) {
            day.localDay = localDay
            day.onChange.dispatch(Event("dayChange"))
        }
    }
}
