package app.home2

import app.AppWindow

/**
 * The landscapes the user opened: each opens in the window, and back returns to the one before.
 */
class BackStackController(private val win: AppWindow) {
    private val stack = ArrayList<String>()

    fun select(landscapeId: String?) {
        // A null id is ignored and the stack stays as it is.
        landscapeId ?: return
        // The current landscape is pushed before the switch, so back returns to it. With no
        // landscape loaded, nothing is pushed.
        win.gl.landscapeView.landscape?.id?.let { stack.add(it) }
        win.selectLandscape(landscapeId, true)
    }

    fun onLandscapeRequested(landscapeId: String) {
        select(landscapeId)
    }

    /** Another location was picked: the landscapes of the one before are no way back. */
    fun onLocationSelected(locationId: String?, isHereMeSelected: Boolean) {
        stack.clear()
    }

    /** True when it went back to the landscape before. */
    fun onBackPressed(): Boolean {
        if (stack.isEmpty()) return false
        // This opens through the window, not select(), so going back pushes nothing.
        win.selectLandscape(stack.removeAt(stack.size - 1), true)
        return true
    }

    fun dispose() {
        stack.clear()
    }
}
