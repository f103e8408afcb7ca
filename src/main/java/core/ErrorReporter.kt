package core

/**
 * Reports the app's errors to its log, with the tags set for the next report.
 */
object ErrorReporter {
    private val tags = LinkedHashMap<String, String?>()

    fun setTag(key: String, value: String?) {
        tags[key] = value
    }

    fun report(error: Throwable) {
        Log.error("error report $tags: ${error.stackTraceToString()}")
        tags.clear()
    }
}
