package util

/**
 * Math.round rounds halves toward positive infinity, so -2.5 gives -2.
 */
object MathUtil {
    /** Rounds half up: 31.5 gives 32. */
    @JvmStatic
    fun round(value: Float): Int = Math.round(value)
}
