package text

object TextUtil {
    /** Null-safe equality: two nulls are equal, a null never equals a string. */
    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean = a == b
}
