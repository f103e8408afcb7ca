package app.ui.overlay

import app.AppWindow
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.gl.display.TapDetector
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.gl.ui.UiControl
import text.TextLabel

/**
 * The name of the window's location, at least minWidth wide; a tap on it is told by onTap while
 * it is interactive.
 */
class LocationLabel(private val host: AppWindow) : UiControl() {
    val txt = TextLabel(Button.DEFAULT_FONT_STYLE)
    val onTap = Signal<Event>()
    var minWidth = 0f
    private var baseY = 0f
    private val tapDetector = TapDetector()
    private val locationListener = EventListener<Event> { invalidate() }

    init {
        name = "locationLabel"
        addChild(txt)
        // Each tap dispatches a new "tap" event on onTap.
        tapDetector.attach(this) { onTap.dispatch(Event("tap")) }
        // A location change only invalidates the label. The name is read again in doLayout.
        host.model.location.onChange.add(locationListener)
    }

    /** The height the label stands at in the HUD. */
    fun setBaseY(y: Float) {
        baseY = y
    }

    override fun doLayout() {
        // A missing location info or server info gives an empty name, never null.
        txt.text = host.model.location.getInfo()?.serverInfo?.name ?: ""
        // Without an explicit height the label is as tall as its text. With one, the text is
        // centred: height 40 and text 24 give y 8.
        val height = if (explicitHeight.isNaN()) txt.height else explicitHeight
        txt.y = (height - txt.height) / 2
        // Never narrower than minWidth, even when the name is empty.
        setSizeInternal(maxOf(minWidth, txt.width), height, false)
    }

    override fun doDispose() {
        // Detaches the tap detector and the location listener before the base dispose, so neither
        // fires on a disposed label.
        tapDetector.detach()
        host.model.location.onChange.remove(locationListener)
        super.doDispose()
    }
}
