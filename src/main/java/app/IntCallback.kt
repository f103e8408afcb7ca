package app

/** Hands on a number, such as the one the user picked. */
interface IntCallback {
    /**
     * Gets the picked value, such as a quality from -1 to 2.
     */
    fun onResult(value: Int)
}
