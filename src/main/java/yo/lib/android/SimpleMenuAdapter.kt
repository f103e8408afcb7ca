package yo.lib.android

import android.content.Context
import android.widget.ArrayAdapter

/**
 * A list of menu items, each shown by its name in the text view of the item layout.
 */
class SimpleMenuAdapter(context: Context, layoutId: Int, textViewId: Int, items: Array<Item>) :
    ArrayAdapter<SimpleMenuAdapter.Item>(context, layoutId, textViewId, items) {
    /** An item: its name and the id of its action. */
    class Item(val name: String, val id: String) {
        /**
         * ArrayAdapter shows each item's toString, so this gives the text the row shows.
         */
        override fun toString(): String = name
    }
}
