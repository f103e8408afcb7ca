/*
 * Runs DiffUtil with ForecastDiffCallback over two ForecastState values and records each update as
 * a string, so tests can compare the exact inserts, removes, moves and changes. The cases show
 * that a day is matched by both its date and its id, and that changing the expanded flag makes
 * every row a new item.
 */
package app.forecast.diff

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import forecast.ForecastState
import forecast.ForecastState.Day
import org.junit.Assert.assertEquals
import org.junit.Test

class ForecastDiffCallbackTest {
    /**
     * Each update is written as "kind position+count", or as "move from>to", in the order DiffUtil
     * dispatches them.
     */
    private fun diff(old: ForecastState, new: ForecastState): List<String> {
        val ops = mutableListOf<String>()
        DiffUtil.calculateDiff(ForecastDiffCallback(old, new)).dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) { ops += "insert $position+$count" }
            override fun onRemoved(position: Int, count: Int) { ops += "remove $position+$count" }
            override fun onMoved(fromPosition: Int, toPosition: Int) { ops += "move $fromPosition>$toPosition" }
            override fun onChanged(position: Int, count: Int, payload: Any?) { ops += "change $position+$count" }
        })
        return ops
    }

    private val monday = Day(1L, "a")
    private val tuesday = Day(2L, "a")
    private val wednesday = Day(3L, "a")

    @Test
    fun newDayIsInsertedAndKeptDaysStay() {
        val old = ForecastState(listOf(monday, tuesday), expanded = false)
        val new = ForecastState(listOf(monday, tuesday, wednesday), expanded = false)
        // Keeping Monday and Tuesday unchanged yields a single insert at position 2.
        assertEquals(listOf("insert 2+1"), diff(old, new))
    }

    @Test
    fun sameDateWithAnotherIdIsAnotherItem() {
        val old = ForecastState(listOf(monday), expanded = false)
        val new = ForecastState(listOf(Day(1L, "b")), expanded = false)
        // Date 1 with id "b" in place of "a" counts as a different item, so it is removed and
        // inserted rather than changed.
        assertEquals(listOf("remove 0+1", "insert 0+1"), diff(old, new))
    }

    @Test
    fun expandingTheListReplacesEveryRow() {
        val old = ForecastState(listOf(monday, tuesday), expanded = false)
        val new = ForecastState(listOf(monday, tuesday), expanded = true)
        // The same two days become two removes and two inserts once only the expanded flag
        // differs.
        assertEquals(listOf("remove 0+2", "insert 0+2"), diff(old, new))
    }
}
