package json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Reads the app's JSON documents.
 */
object JsonHelper {
    /**
     * This casts rather than copies; arrays, primitives and JSON null all throw.
     */
    fun toJsonObject(element: JsonElement): JsonObject =
        element as? JsonObject ?: throw IllegalArgumentException("not a JSON object: $element")

    /** The string at the key, or null when it is missing or not a string. */
    fun getString(json: JsonObject?, key: String): String? = (json?.get(key) as? JsonPrimitive)?.contentOrNull
}
