package app.ui.overlay

import locale.Settings
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.pixi.Container

/**
 * The "Live" button: it slides in (to visibleX) while the window's moment is not live and takes
 * the moment back to now; otherwise it waits off screen (at hiddenX).
 */
class LiveButtonController(private val screen: HudOverlayView) {
    private val moment = screen.getWindow().model.momentModel.moment
    val button = Button().apply {
        name = "liveButton"
        getLabel().setText(Settings.get("Live"))
    }
    val view = Container().apply { addChild(button) }
    var visibleX = 0
    var hiddenX = 0

    /**
     * The button's visibility follows the moment's onChange, not this action. It hides only once
     * the moment reports that it is live.
     */
    private val actionListener = EventListener<Event> {
        moment.goLive()
        moment.apply()
    }
    private val momentListener = EventListener<Event> { updateVisibility() }

    init {
        button.onAction.add(actionListener)
        moment.onChange.add(momentListener)
    }

    /**
     * visibleX and hiddenX are read on each call, so call refresh after changing them to move the
     * view.
     */
    fun updateVisibility() {
        val shown = !moment.isLive()
        button.isVisible = shown
        view.x = (if (shown) visibleX else hiddenX).toFloat()
    }

    fun refresh() {
        updateVisibility()
    }

    /**
     * Removes both listeners so that neither the button nor the moment keeps calling into a
     * disposed controller.
     */
    fun dispose() {
        button.onAction.remove(actionListener)
        moment.onChange.remove(momentListener)
        view.dispose()
    }
}
