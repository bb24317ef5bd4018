/*
 * Converts ErrorsConfig to and from JSON text; null maps to null in both directions, and decode
 * never throws.
 */
package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.data.local.ErrorsConfig
import kotlinx.serialization.json.Json

/**
 * Converters for ErrorsConfig.
 * Encodes/decodes ErrorsConfig to/from a JSON string.
 */
internal object ErrorsConfigConverters {
	private val json = Json { ignoreUnknownKeys = true }
	private val serializer = ErrorsConfig.serializer()

	fun encode(value: ErrorsConfig?): String? {
		return value?.let { json.encodeToString(serializer, it) }
	}

	fun decode(value: String?): ErrorsConfig? {
		if (value.isNullOrBlank()) return null
		// Any parse or type failure is swallowed, so malformed stored text reads back as null, the
		// same as missing text.
		return runCatching { json.decodeFromString(serializer, value) }.getOrNull()
	}
}
