/*
 * Holds the data for one menu row: ids, type, icon, label, emoji and display flags, all of which
 * stay mutable after construction.
 */
package app.home2

class MenuItem(id: Int, type: Int, iconRes: Int, label: String?) {
    @JvmField
    var id: Int = id
    @JvmField
    var type: Int = type

    @JvmField
    var iconRes: Int = iconRes
    @JvmField
    var label: String? = label
    @JvmField
    var isAd: Boolean = false
    @JvmField
    var tag: String? = null
    /**
     * Both colours are -1 until they are assigned.
     */
    var textColor: Long = -1
    var backgroundColor: Long = -1
    @JvmField
    var isEnabled: Boolean = false
    var extraId: String? = null
    @JvmField
    var emoji: String? = null

    /**
     * Uses type 0; createSeparator switches the type to 1.
     */
    constructor(id: Int, iconRes: Int, label: String?) : this(id, 0, iconRes, label)

    override fun toString(): String {
        return String.format("item id=" + this.id)
    }

    companion object {
        /**
         * A separator has id 0, icon resource 0 and type 1.
         */
        fun createSeparator(): MenuItem {
            val item = MenuItem(0, 0, "separator")
            item.type = 1
            return item
        }
    }
}
