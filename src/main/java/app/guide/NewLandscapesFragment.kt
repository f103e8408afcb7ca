/*
 * Shows the landscape ids of the view model's first collection item as plain rows and refills them
 * on each change of items; a tap hands that collection's id and the tapped id to select.
 */
package app.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import rs.lib.mp.event.EventListener

/** The new landscapes of the guide's dialog; a tap picks one. */
class NewLandscapesFragment : androidx.fragment.app.Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewModel = ViewModelProviders.of(this).get(NewLandscapesViewModel::class.java)
        val list = ListView(inflater.context)
        val show = EventListener<List<collection.CollectionItem>?> { items ->
            val collection = items?.firstOrNull()
            list.adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1, collection?.landscapeIds ?: emptyList())
            // Rows exist only when collection is non-null.
            list.setOnItemClickListener { _, _, position, _ -> viewModel.select(collection!!.id, collection.landscapeIds[position]) }
        }
        // Filled from the current value before listening; null or empty items give an empty list.
        show.onEvent(viewModel.items.value)
        viewModel.items.add(show)
        return list
    }
}
