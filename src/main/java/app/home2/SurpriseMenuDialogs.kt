package app.home2

import android.app.Activity
import android.app.AlertDialog
import android.widget.ListAdapter
import locale.Settings

/** The surprise menu's dialog: the list of its items; a tap tells the item's index. */
object SurpriseMenuDialogs {
    /**
     * A tap also closes the dialog. onSelect gets the adapter position.
     */
    fun create(activity: Activity, adapter: ListAdapter, onSelect: (Int) -> Unit): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle(Settings.get("Surprise"))
            .setAdapter(adapter) { _, index -> onSelect(index) }
            .create()
    }
}
