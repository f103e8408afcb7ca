/*
 * Reads string arguments from a Bundle, giving an empty string or null when missing.
 */
package util

import android.os.Bundle

/** A screen's arguments. */
class Arguments(private val bundle: Bundle) {
    fun getString(key: String): String = bundle.getString(key) ?: ""

    fun getStringOrNull(key: String): String? = bundle.getString(key)
}
