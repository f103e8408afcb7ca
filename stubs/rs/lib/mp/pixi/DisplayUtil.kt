// Stand-in for the maker's engine library (rs.lib.mp): size helpers of the display tree.
package rs.lib.mp.pixi

object DisplayUtil {
    @JvmStatic
    fun setSize(obj: DisplayObject, width: Float, height: Float) {
        obj.setSize(width, height)
    }

    @JvmStatic
    fun getWidth(obj: DisplayObject): Float = obj.width

    @JvmStatic
    fun getHeight(obj: DisplayObject): Float = obj.height
}
