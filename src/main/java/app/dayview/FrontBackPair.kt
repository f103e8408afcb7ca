/*
 * Stacks two display objects with back beneath front, sizes both to the container on every layout,
 * and forwards pressed state to whichever of them implements Pressable.
 */
package app.dayview

import rs.lib.mp.ui.LayoutContainer
import rs.lib.mp.gl.ui.Pressable
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil

class FrontBackPair(
    private val front: DisplayObject,
    private val back: DisplayObject,
) : LayoutContainer(), Pressable {
    init {
        addChild(back)
        addChild(front)
    }

    override fun doLayout() {
        DisplayUtil.setSize(back, getWidth(), getHeight())
        DisplayUtil.setSize(front, getWidth(), getHeight())
    }

    override fun setPressed(value: Boolean) {
        if (front is Pressable) {
            front.setPressed(value)
        }
        if (back is Pressable) {
            back.setPressed(value)
        }
    }
}
