/*
 * Lazily builds a TimeIndicator for the screen's current moment and keeps its time label in step
 * with moment changes and swipe state changes. ensureView must run before getView or refresh,
 * because view is lateinit and reading it earlier throws. Creating the view registers the moment,
 * swipe, resize and pointer listeners; dispose removes the same set and does nothing if no view
 * was made.
 */
package app.ui.overlay

import hud.BaseHud as Screen
import time.DateUtils
import rs.lib.mp.event.Event as ChangeEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.display.InteractionHandler
import rs.lib.mp.pixi.PointerEvent
import yo.lib.gl.ui.TimeIndicator
import yo.lib.mp.model.options.UiOptions

class TimeIndicatorController(private val screen: Screen) {
    private lateinit var view: TimeIndicator
    private var interactionHandler: InteractionHandler? = null
    private val momentListener: EventListener<ChangeEvent> = object : EventListener<ChangeEvent> {
        override fun onEvent(event: ChangeEvent) {
            updateLabels()
        }
    }
    private val swipeStateListener: EventListener<Any> = object : EventListener<Any> {
        override fun onEvent(event: Any) {
            updateLabels()
        }
    }
    private val resizeListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            screen.invalidate()
        }
    }
    private val handleListener: InteractionHandler.Callback = object : InteractionHandler.Callback {
        // A pointer event on the indicator shows the swipe view, but only while the HUD option
        // says it is hidden.
        override fun handle(e: PointerEvent) {
            updateHudVisibility()
        }
    }

    private fun updateHudVisibility() {
        if (!UiOptions.hud.isVisible) {
            screen.getSwipeView().show()
        }
    }

    private fun createView(): TimeIndicator {
        val locationModel = screen.getContext().getLocationModel()
        val view = TimeIndicator(locationModel.getMomentModel().moment)
        // Assigned before the listeners are added, so updateLabels, when called from them, can
        // read view through getView.
        this.view = view
        view.setHudReadConflict(screen.getHudReadConflict())
        view.setInteractive(true)
        interactionHandler = InteractionHandler().also { handler ->
            handler.add(view, handleListener)
        }
        screen.getContext().getLocationModel().getMomentModel().onChange.add(momentListener)
        view.onResize.add(resizeListener)
        screen.getSwipeView().swipeController.onStateChange.add(swipeStateListener)
        return view
    }

    private fun updateLabels() {
        val momentModel = screen.getContext().getLocationModel().getMomentModel()
        val swipeController = screen.getSwipeView().swipeController
        val location = screen.getContext().getLocationModel().getLocation()
        val longTermRange = location.weather.forecast.getLongTermGmtRange()
        val isForecastPeriod =
            longTermRange != null && DateUtils.compare(momentModel.moment.getLocalTime(), DateUtils.gmtToLocal(longTermRange.start, momentModel.moment.timeZone), true) >= 0
        getView().timeLabel.apply {
            // && binds tighter than ||, so the middle term needs both a non-live moment and swipe
            // state 1.
            setDateVisible(
                screen.getMode() == 2 ||
                    !momentModel.moment.isLive() && swipeController.getState() == 1 ||
                    isForecastPeriod
            )
            setAnimateColumn(screen.getMode() == 0)
        }
    }

    fun dispose() {
        // Nothing was registered unless createView ran, so there is nothing to remove.
        if (!::view.isInitialized) return
        interactionHandler?.dispose()
        interactionHandler = null
        screen.getContext().getLocationModel().getMomentModel().onChange.remove(momentListener)
        view.onResize.remove(resizeListener)
        screen.getSwipeView().swipeController.onStateChange.remove(swipeStateListener)
    }

    fun getView(): TimeIndicator = view

    fun refresh() {
        updateLabels()
    }

    fun ensureView(): TimeIndicator {
        if (!::view.isInitialized) {
            createView()
        }
        return getView()
    }
}
