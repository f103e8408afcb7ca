package date

/**
 * Puts a date title together from its parts: "Sat, Dec 12" in English, weekday, day and month in
 * other languages.
 */
object DateFormatter {
    /**
     * Only the exact code "en" gets the English order; "en-US" gets the other order.
     */
    fun format(weekday: String, month: String, dayOfMonth: String, language: String): String =
        if (language == "en") "$weekday, $month $dayOfMonth" else "$weekday $dayOfMonth $month"
}
