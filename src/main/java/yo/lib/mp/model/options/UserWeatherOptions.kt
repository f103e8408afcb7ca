package yo.lib.mp.model.options

/**
 * The options of the weather the user reports.
 */
object UserWeatherOptions {
    /**
     * Shown by default; isReportButtonVisibleForButton reads this same value.
     */
    var isReportButtonVisible by option(true)
    /** How many weather reports the user has sent. */
    var reportCount by option(0L)

    /** The HUD shows its report-weather button. */
    fun isReportButtonVisibleForButton(): Boolean = isReportButtonVisible
}
