// Stand-in for the maker's engine library (rs.lib.mp): size helpers of the display tree.
package rs.lib.mp.pixi

object DisplayUtil {
    @JvmStatic
    fun setSize(obj: DisplayObject, width: Float, height: Float) {
        obj.setSize(width, height)
    }

    /** Adds the child when it is to be seen and is not yet in the container; removes it when not. */
    @JvmStatic
    fun setChildVisible(container: Container, child: DisplayObject, visible: Boolean) {
        if (visible && child.parent != container) container.addChild(child)
        if (!visible && child.parent == container) container.removeChild(child)
    }

    @JvmStatic
    fun getWidth(obj: DisplayObject): Float = obj.width

    @JvmStatic
    fun getHeight(obj: DisplayObject): Float = obj.height
}
