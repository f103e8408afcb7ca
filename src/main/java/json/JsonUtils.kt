package json

import org.json.JSONObject

/**
 * A JSON null counts as absent, just like a missing key.
 */
object JsonUtils {
    /** The string at the key, or null when the object has none. */
    @JvmStatic
    fun optString(json: JSONObject, key: String): String? = if (json.has(key) && !json.isNull(key)) json.getString(key) else null
}
