package app.ui.skin

import rs.lib.mp.gl.ui.Button
import rs.lib.mp.pixi.DisplayObject

/**
 * A round button: its icon over a background image, which the theme gives it, with even paddings.
 */
class IconButton : Button() {
    private var backgroundImage: DisplayObject? = null

    fun setHorizontalPadding(padding: Float) {
        setPaddingLeft(padding)
        setPaddingRight(padding)
    }

    fun setVerticalPadding(padding: Float) {
        setPaddingTop(padding)
        setPaddingBottom(padding)
    }

    /**
     * Replaces any earlier background and puts the new one at index 0, beneath the icon and label.
     */
    fun setBackgroundImage(image: DisplayObject) {
        backgroundImage?.let { removeChild(it) }
        backgroundImage = image
        addChildAt(image, 0)
        invalidate()
    }
}
