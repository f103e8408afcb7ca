package yo.lib.mp.model.options

import time.DateUtils

/**
 * The user's general options and what the app has shown or offered them.
 */
object GeneralOptions {
    /** Fun extras, such as the badges. */
    class HaveFun {
        var isEnabled by option(true)
    }

    /** When a guide was last shown, 0 for never. */
    class GuideState {
        var timestamp by option(0L)
        var toShow by option(true)
    }

    /** The app update last offered. */
    class AppUpdate {
        var lastOfferVersionCode by option(0L)
    }

    class Offer {
        /**
         * Unlike the fields around them, these are plain fields, not option() delegates.
         */
        var nextLaunchCount = 0L
        var launchDelta = 5L
    }

    var isStatusBarVisible by option(true)
    var wasPhotoLandscapeMade by option(false)
    private var openAnyLandscapeSeen by option(false)
    var toShowUnlimitedVsFreeAlert by option(true)
    var toShowExitConfirmation by option(true)
    /** When the user last tapped "rate", 0 for never. */
    var rateClickedGmt by option(0L)
    var radarTrialDaysLeft by option(3)
    var radarLastUseTimestamp by option(0L)
    val backgroundLocationDisabledGuide = GuideState()
    val authoredLandscapesAndroidQMigrationGuide = GuideState()
    val appUpdate = AppUpdate()
    private val offers = HashMap<String, Offer>()

    /** Rating is asked for until the user taps "rate". */
    val isRateRequired: Boolean
        get() = rateClickedGmt == 0L

    /** The last "rate" tap is more than 90 days ago. */
    val isRateClickedExpired: Boolean
        get() = DateUtils.currentTimeMillis() - rateClickedGmt > 90 * 24 * 3600_000L

    fun wasOpenAnyLandscapeSeen(): Boolean = openAnyLandscapeSeen

    fun setWasOpenAnyLandscapeSeen(seen: Boolean) {
        openAnyLandscapeSeen = seen
    }

    /**
     * Each id gets its own Offer on first use, so even a getter on an unknown id adds one with the
     * defaults.
     */
    private fun offer(id: String) = offers.getOrPut(id) { Offer() }

    fun getOfferLaunchDelta(id: String): Long = offer(id).launchDelta

    fun setOfferLaunchDelta(id: String, delta: Long) {
        offer(id).launchDelta = delta
    }

    /** The session count from which the offer is made again; -1 for never. */
    fun getNextOfferLaunchCount(id: String): Long = offer(id).nextLaunchCount

    fun setNextOfferLaunchCount(id: String, count: Long) {
        offer(id).nextLaunchCount = count
    }

    var isTutorialComplete by option(false)
    var isImmersiveMode by option(false)
    val haveFun = HaveFun()
    /**
     * Plain field, not an option() delegate; marking a name twice changes nothing.
     */
    private val seenFeatures = HashSet<String>()

    fun markFeatureSeen(name: String) {
        seenFeatures.add(name)
    }
}
