package yo.lib.mp.model.options

import options.Options
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.Point
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/**
 * The developers' options; each change is told through the options' onChange.
 */
object DebugOptions {
    private fun <T> option(initial: T): ReadWriteProperty<Any?, T> =
        Delegates.observable(initial) { _, old, new -> if (old != new) Options.onChange.dispatch(Event("change")) }

    /** The parallax panel over photo landscapes and the values it overrides. */
    class Parallax {
        var isPanelVisible by option(false)
        var isEnabled by option(true)
        var quality by option(-1)
        var focus by option(Float.NaN)
        var radius: Point? by option(null)
        var speedRps by option(Float.NaN)
        var isRadiusLocked by option(false)
        var isSpeedVisible by option(false)
    }

    val parallax = Parallax()
}
