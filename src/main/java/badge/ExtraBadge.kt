package badge

import app.AppWindow

/**
 * The badge row's third place, for a badge of an occasion; this build has none, so it stays
 * inactive.
 */
class ExtraBadge(win: AppWindow) : Badge() {
    /**
     * Always false, whatever the window's state.
     */
    override fun isActive(): Boolean = false
}
