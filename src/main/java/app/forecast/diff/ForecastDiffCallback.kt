/*
 * Compares two ForecastState snapshots for DiffUtil. Days are matched by date and id, and any
 * change of the expanded flag counts as a change to every row.
 */
package app.forecast.diff

import androidx.recyclerview.widget.DiffUtil
import forecast.ForecastState

class ForecastDiffCallback(
    private val oldState: ForecastState,
    private val newState: ForecastState
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldState.items.size

    override fun getNewListSize(): Int = newState.items.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // When expanded differs, every pair returns false here and in areItemsTheSame, so DiffUtil
        // finds no matching rows.
        if (oldState.expanded != newState.expanded) {
            return false
        }
        return oldState.items[oldItemPosition] == newState.items[newItemPosition]
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldState.expanded != newState.expanded) {
            return false
        }
        val oldDay = oldState.items[oldItemPosition]
        val newDay = newState.items[newItemPosition]
        return oldDay.date == newDay.date && oldDay.id == newDay.id
    }
}
