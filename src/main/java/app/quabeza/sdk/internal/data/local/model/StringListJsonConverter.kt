/*
 * Converts a List<String> to a JSON array string and back; null stays null, and decode yields null
 * instead of throwing on blank or bad text.
 */
package app.quabeza.sdk.internal.data.local.model

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Generic converter between List<String> and JSON string.
 */
internal object StringListJsonConverter {
	private val json = Json { ignoreUnknownKeys = true }
	private val serializer = ListSerializer(String.serializer())

	fun encode(value: List<String>?): String? = value?.let { json.encodeToString(serializer, it) }

	fun decode(value: String?): List<String>? {
		if (value.isNullOrBlank()) return null
		// The text "[]" decodes to an empty list, not null, so only blank or unparseable text
		// reads as absent.
		return runCatching { json.decodeFromString(serializer, value) }.getOrNull()
	}
}
