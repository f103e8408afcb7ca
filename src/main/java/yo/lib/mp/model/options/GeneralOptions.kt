package yo.lib.mp.model.options

/**
 * The user's general options and what the app has shown them.
 */
object GeneralOptions {
    /** Fun extras, such as the badges. */
    class HaveFun {
        var isEnabled by option(true)
    }

    var isTutorialComplete by option(false)
    var isImmersiveMode by option(false)
    val haveFun = HaveFun()
    private val seenFeatures = HashSet<String>()

    fun markFeatureSeen(name: String) {
        seenFeatures.add(name)
    }
}
