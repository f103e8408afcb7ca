package debug

/**
 * Checks of what the code takes for granted; a failed one throws.
 */
object Assert {
    @JvmStatic
    fun check(condition: Boolean, message: String) {
        // The throw is a plain statement, so the check runs in every build and does not depend on
        // JVM assertions being enabled.
        if (!condition) throw IllegalStateException(message)
    }

    @JvmStatic
    fun assertNull(value: Any?, message: String) = check(value == null, message)

    @JvmStatic
    fun assertFalse(condition: Boolean, message: String) = check(!condition, message)
}
