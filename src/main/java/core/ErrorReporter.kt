package core

/**
 * Reports the app's errors to its log, with the diagnostic tags set for the next report while
 * diagnostics are enabled.
 */
object ErrorReporter {
    private val tags = LinkedHashMap<String, String?>()
    private var diagnosticsEnabled = true

    fun setTag(key: String, value: String?) {
        // Tags set while diagnostics are off are dropped, not kept for later.
        if (diagnosticsEnabled) tags[key] = value
    }

    fun setParam(key: String, value: Any?) {
        setTag(key, value?.toString())
    }

    /** Off, the reports go without diagnostic tags. */
    fun setEnabled(enabled: Boolean) {
        diagnosticsEnabled = enabled
        // Turning diagnostics off also drops the tags already set.
        if (!enabled) tags.clear()
    }

    fun logException(error: Throwable) = report(error)

    @JvmStatic
    fun report(error: Throwable) {
        Log.error("error report $tags: ${error.stackTraceToString()}")
        // Tags apply to one report only, and each report clears them.
        tags.clear()
    }
}
