// Stand-in for the maker's engine library (rs.lib.mp): JSON parsing, handed on to
// kotlinx-serialization-json.
package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

object JsonUtil {
    fun parse(text: String): JsonElement = Json.parseToJsonElement(text)

    fun parseObject(text: String): JsonObject = parse(text).jsonObject
}
