package util

/**
 * Kotlin's == compares content and treats two nulls as equal.
 */
object StringUtil {
    /** Null equals only null. */
    @JvmStatic
    fun equal(a: String?, b: String?): Boolean = a == b
}
