package yo.lib.mp.model.landscape.eggHunt

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The egg hunt: the eggs hidden in the known landscapes (as many as each manifest says), which of
 * them are found, and whether the hunt is on.
 */
class EggHuntModel {
    class Egg(val id: String, val landscapeId: String)

    /** What the player has done: seen the welcome, found eggs. */
    class State {
        var isWelcomeSeen = false
        val foundIds = HashSet<String>()
    }

    @JvmField
    val state = State()
    val onChange = Signal<Event>()
    val onEggFound = Signal<Event>()
    val onEnabledChange = Signal<Event>()

    private var enabled = false

    fun isEnabled(): Boolean = enabled

    fun setEnabled(value: Boolean) {
        if (enabled == value) return
        enabled = value
        onEnabledChange.dispatch(Event("enabledChange"))
    }

    /**
     * Built anew on each call from the current collection, so eggs of landscapes put later count
     * at once. Egg ids are "<landscapeId>#<index>": an egg count of 3 gives "#0", "#1" and "#2".
     */
    private fun missingEggs(): List<Egg> = LandscapeInfoCollection.getAll()
        .flatMap { info -> (0 until info.manifest.eggCount).map { Egg("${info.id}#$it", info.id) } }
        .filter { it.id !in state.foundIds }

    fun findMissingEggsCount(): Int = missingEggs().size

    /** A missing egg of the landscape, else the first missing egg of another; null when all are found. */
    fun findNextMissingEgg(landscapeId: String): Egg? {
        val missing = missingEggs()
        return missing.firstOrNull { it.landscapeId == landscapeId } ?: missing.firstOrNull()
    }

    /** The landscape tells of an egg the player found. */
    fun found(egg: Egg) {
        // An egg already found changes nothing and dispatches nothing, so no listener hears of it
        // twice.
        if (!state.foundIds.add(egg.id)) return
        onEggFound.dispatch(Event("eggFound"))
        onChange.dispatch(Event("change"))
    }

    /** Hides every egg again. */
    fun restart() {
        // Only onChange is told; onEggFound is not.
        state.foundIds.clear()
        onChange.dispatch(Event("change"))
    }
}
