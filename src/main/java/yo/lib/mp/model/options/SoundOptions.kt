package yo.lib.mp.model.options

/** The volume of the landscapes' sounds, 0 to 1. */
object SoundOptions {
    /**
     * Starts at half volume; setting the same value again tells no change.
     */
    var volume by option(0.5f)
}
