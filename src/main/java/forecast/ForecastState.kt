package forecast

/**
 * What the forecast list shows: its day items and whether the list is expanded.
 */
data class ForecastState(val items: List<Day>, val expanded: Boolean) {
    /**
     * Two days are equal only when both their date and their id match.
     */
    data class Day(val date: Long, val id: String)
}
