/*
 * Writes the app's messages to Android's log, all under one tag, at the level each method names:
 * log and print at verbose, debug at debug, i and info at info, warning at warn, error and
 * exception at error. Only info with a single message also keeps the message in the app's log
 * buffer. Tag arguments are put in front of the message, not used as Android tags.
 */
package core

/**
 * The app's log, written to Android's log under one tag.
 */
object Log {
    private const val TAG = "yo"

    @JvmStatic
    fun log(message: String) {
        android.util.Log.v(TAG, message)
    }

    @JvmStatic
    fun debug(message: String) {
        android.util.Log.d(TAG, message)
    }

    @JvmStatic
    fun i(message: String) {
        android.util.Log.i(TAG, message)
    }

    @JvmStatic
    fun info(message: String) {
        android.util.Log.i(TAG, message)
        util.LogBuffer.add(message)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        android.util.Log.i(TAG, "$tag: $message")
    }

    /** A message formatted as String.format does. */
    @JvmStatic
    fun infof(tag: String, format: String, vararg args: Any?) {
        info(tag, String.format(format, *args))
    }

    /**
     * Formats as infof does, at debug level: debug("net", "%d ms", 5) writes "net: 5 ms".
     */
    @JvmStatic
    fun debug(tag: String, format: String, vararg args: Any?) {
        android.util.Log.d(TAG, "$tag: " + String.format(format, *args))
    }

    @JvmStatic
    fun debugf(tag: String, format: String, vararg args: Any?) {
        debug(tag, format, *args)
    }

    @JvmStatic
    fun warning(message: String) {
        android.util.Log.w(TAG, message)
    }

    @JvmStatic
    fun print(message: String) {
        android.util.Log.v(TAG, message)
    }

    @JvmStatic
    fun exception(e: Throwable) {
        android.util.Log.e(TAG, e.toString(), e)
    }

    @JvmStatic
    fun error(message: String) {
        android.util.Log.e(TAG, message)
    }

    @JvmStatic
    fun error(e: Throwable) = exception(e)

    @JvmStatic
    fun logException(e: Throwable) = exception(e)
}
