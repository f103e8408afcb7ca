package yo.lib.mp.model.options

/**
 * The options of the weather the user reports.
 */
object UserWeatherOptions {
    var isReportButtonVisible by option(true)

    /** The HUD shows its report-weather button. */
    fun isReportButtonVisibleForButton(): Boolean = isReportButtonVisible
}
