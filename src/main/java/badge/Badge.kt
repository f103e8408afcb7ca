package badge

import rs.lib.mp.event.Signal
import rs.lib.mp.gl.ui.UiControl

/**
 * A badge of the HUD's badge row; onChange tells the row that it may have turned active or not.
 */
abstract class Badge : UiControl() {
    /**
     * Dispatched with the badge itself, so the row can ask that badge's isActive again.
     */
    val onChange = Signal<BadgeEvent>()

    abstract fun isActive(): Boolean

    /** Called when the row starts showing its badges. */
    open fun start() {
    }
}
