/*
 * Turns a list of MenuItem into views built in code. Type 1 items are one-pixel separators, and
 * all others are text rows with an optional left icon. The two view types keep ListView from
 * handing a text row's view to a separator, or the reverse.
 */
package app.home2

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * The rows of a popup menu: each item its icon and label, a separator a thin line.
 */
class OverflowMenuAdapter(private val context: Context, private val items: List<MenuItem>) : BaseAdapter() {
    override fun getCount(): Int = items.size

    override fun getItem(position: Int): MenuItem = items[position]

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int = if (items[position].type == 1) 1 else 0

    /**
     * Separators can't be clicked.
     */
    override fun isEnabled(position: Int): Boolean = items[position].type != 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        if (item.type == 1) {
            // A recycled TextView belongs to a text row, so a new separator View is built instead.
            return convertView?.takeIf { it !is TextView } ?: View(context).apply {
                layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1)
                minimumHeight = 1
                setBackgroundColor(0x33000000)
            }
        }
        val view = convertView as? TextView ?: TextView(context).apply {
            layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(32, 24, 32, 24)
            compoundDrawablePadding = 24
            textSize = 16f
            setTextColor(0xFF202020.toInt())
        }
        // Joins emoji and label with a space and skips whichever is null; for example, a null
        // emoji and label "Share" give "Share".
        view.text = listOfNotNull(item.emoji, item.label).joinToString(" ")
        // An iconRes of 0 or below passes null, which also clears an icon left on a recycled row.
        val icon = if (item.iconRes > 0) ContextCompat.getDrawable(context, item.iconRes) else null
        view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        return view
    }
}
