package diagnostics

import core.Log

/** Notes what the user opens, for the app's diagnostics. */
class UiMonitor {
    fun onOverflowMenuOpened() {
        Log.debug("UiMonitor", "overflow menu opened")
    }

    companion object {
        @JvmField
        val instance = UiMonitor()
    }
}
