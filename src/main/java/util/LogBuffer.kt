package util

/** The app's recent log lines, for error reports. */
object LogBuffer {
    private const val MAX_LENGTH = 10_000

    @JvmField
    var content = ""

    fun add(line: String) {
        // Keeps only the newest 10,000 characters; older text is cut, even mid-line.
        content = (content + line + "\n").takeLast(MAX_LENGTH)
    }
}
