package app.menu

import app.AppWindow
import app.dayview.ForecastPanel
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.time.Moment

/**
 * The HUD's forecast strip for the window's location. The strip's own moment follows the window's
 * moment model, time zone included, and the day picked on the strip becomes the window's.
 */
class MenuController(win: AppWindow) {
    /** What the strip's layout depends on: the screen's orientation. */
    class ViewModel {
        private var portrait = true

        fun isPortrait(): Boolean = portrait

        fun setPortrait(portrait: Boolean) {
            this.portrait = portrait
        }
    }

    private val windowMoment = win.model.momentModel.moment
    val view = ForecastPanel(win.model.location).apply { scrollToSelected = true }
    val viewModel = ViewModel()

    /**
     * The link runs both ways: the window's moment drives the strip, and a day picked on the strip
     * drives the window. copy() writes only the fields that differ.
     */
    private val windowListener = EventListener<Event> { copy(windowMoment, view.moment) }
    private val stripListener = EventListener<Event> { copy(view.moment, windowMoment) }

    init {
        // The strip starts at the window's moment before either listener is added.
        copy(windowMoment, view.moment)
        windowMoment.onChange.add(windowListener)
        view.moment.onChange.add(stripListener)
    }

    private fun copy(from: Moment, to: Moment) {
        // The zone is set before the local time, so the local time is taken in the source's zone.
        if (from.getTimeZone() != to.getTimeZone()) to.setTimeZone(from.getTimeZone())
        // A live source makes the target live rather than freezing it at the current time.
        if (from.isLive()) {
            if (!to.isLive()) to.goLive()
        } else if (to.isLive() || from.getLocalTimeMs() != to.getLocalTimeMs()) {
            to.setLocalTimeMs(from.getLocalTimeMs())
        }
        to.apply()
    }

    fun dispose() {
        windowMoment.onChange.remove(windowListener)
        view.moment.onChange.remove(stripListener)
        // The listeners come off before the strip is disposed.
        view.dispose()
    }
}
