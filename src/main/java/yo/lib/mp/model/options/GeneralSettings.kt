package yo.lib.mp.model.options

/**
 * What the app keeps of its own runs: launches, sessions of its activity, when it stopped and
 * ended, flags of its upgrades, and whether the landscapes were moved to the shared storage.
 */
object GeneralSettings {
    var launchCount by option(0L)
    var activitySessionCount by option(0L)
    var activityStopTimestamp by option(0L)
    var appDestroyTimestamp by option(0L)
    var landscapeMovedToStorage by option(false)
    private val flags = HashMap<String, Boolean>()

    @JvmStatic
    fun isLandscapeMovedToStorage(): Boolean = landscapeMovedToStorage

    /**
     * A flag set here goes into a plain map, not an option, so it tells no onChange; setting the
     * same name again replaces it.
     */
    fun setBoolean(name: String, value: Boolean) {
        flags[name] = value
    }
}
