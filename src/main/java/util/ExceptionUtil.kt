/*
 * Gives a throwable's stack trace as text; JvmStatic makes it a static method for Java.
 */
package util

object ExceptionUtil {
    @JvmStatic
    fun getStackTrace(e: Throwable): String = e.stackTraceToString()
}
