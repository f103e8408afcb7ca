package util

import kotlin.random.Random

/**
 * An empty array throws IllegalArgumentException, as nextInt needs a positive bound.
 */
object RandomUtils {
    /** A random index of the array. */
    @JvmStatic
    fun randomIndex(array: Array<*>): Int = Random.nextInt(array.size)
}
