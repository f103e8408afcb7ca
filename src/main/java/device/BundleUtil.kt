package device

import android.os.Bundle

object BundleUtil {
    /** A bundle of the values, each as a string. */
    @JvmStatic
    fun toBundle(map: Map<String, Any?>): Bundle = Bundle().apply {
        // Null values stay null; every other value goes in as its toString().
        map.forEach { (key, value) -> putString(key, value?.toString()) }
    }
}
