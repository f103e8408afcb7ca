/*
 * Sets a popup window's shadow elevation, given in pixels.
 */
package device

import android.widget.PopupWindow

object PopupUtils {
    @JvmStatic
    fun setElevation(popup: PopupWindow, elevation: Float) {
        popup.elevation = elevation
    }
}
