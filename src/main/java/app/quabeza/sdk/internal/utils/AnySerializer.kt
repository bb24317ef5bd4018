/*
 * Decodes JSON of unknown shape into plain Kotlin values: objects become maps with String keys,
 * arrays become lists, and primitives become String, Boolean, Int, Long or Double.
 * selectDeserializer looks at each element and returns the matching strategy. For objects and
 * arrays it hands a fresh AnySerializer to the map or list serializer, so the same choice is made
 * again at every level of nesting.
 */
package app.quabeza.sdk.internal.utils

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

internal class AnySerializer : JsonContentPolymorphicSerializer<Any>(Any::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<Any> {
        return when (element) {
            is JsonObject -> MapSerializer(String.serializer(), AnySerializer())
            is JsonArray -> ListSerializer(AnySerializer())
            // Primitives are tried from the narrowest type to the widest
            is JsonPrimitive -> when {
                // Quoted values are checked first, so they stay strings even when they look like
                // numbers or booleans; for example, "42" stays a String and is not an Int.
                element.isString -> String.serializer()
                // Only unquoted true and false reach this check, and they become Boolean.
                element.booleanOrNull != null -> Boolean.serializer()
                // Whole numbers within Int range become Int, larger ones Long; other numbers, e.g.
                // 1.5, fall through to Double.
                element.intOrNull != null -> Int.serializer()
                element.longOrNull != null -> Long.serializer()
                element.doubleOrNull != null -> Double.serializer()
                else -> String.serializer()
            }
            else -> String.serializer()
        }
    }
}
