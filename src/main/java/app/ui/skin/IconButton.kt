package app.ui.skin

import rs.lib.mp.gl.ui.Button
import rs.lib.mp.pixi.DisplayObject

/**
 * A round button: its icon over a background image, which the theme gives it.
 */
class IconButton : Button() {
    private var backgroundImage: DisplayObject? = null

    fun setBackgroundImage(image: DisplayObject) {
        backgroundImage?.let { removeChild(it) }
        backgroundImage = image
        addChildAt(image, 0)
        invalidate()
    }
}
