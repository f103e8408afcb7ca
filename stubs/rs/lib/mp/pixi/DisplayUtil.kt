// Stand-in for the maker's engine library (rs.lib.mp): size helpers of the display tree.
package rs.lib.mp.pixi

object DisplayUtil {
    @JvmStatic
    fun setSize(obj: DisplayObject, width: Float, height: Float) {
        obj.setSize(width, height)
    }

    /** Adds the child at the index, or removes it. */
    @JvmStatic
    fun toggleChild(container: Container, child: DisplayObject, add: Boolean, index: Int) {
        if (add && child.parent != container) container.addChildAt(child, maxOf(0, minOf(index, container.children.size)))
        if (!add && child.parent == container) container.removeChild(child)
    }

    /** Puts the child in the container at the index, or at the end when not [atIndex]. */
    @JvmStatic
    fun insertChild(container: Container, child: DisplayObject, atIndex: Boolean, index: Int) {
        if (atIndex && index >= 0) container.addChildAt(child, index) else container.addChild(child)
    }

    /** Adds the child at the end, or removes it. */
    @JvmStatic
    fun setChildAdded(container: Container, child: DisplayObject, added: Boolean) {
        toggleChild(container, child, added, container.children.size)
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
