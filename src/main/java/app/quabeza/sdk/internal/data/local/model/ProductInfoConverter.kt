/*
 * Converts ProductInfo to and from JSON text with a shared Json instance; null passes through, and
 * decode returns null for blank or malformed input.
 */
package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.ui.ProductInfo
import kotlinx.serialization.json.Json

/**
 * Converter for ProductInfo.
 * Encodes/decodes ProductInfo to/from a JSON string.
 */
internal object ProductInfoConverter {
	private val json = Json { ignoreUnknownKeys = true }
	private val serializer = ProductInfo.serializer()

	fun encode(value: ProductInfo?): String? {
		return value?.let { json.encodeToString(serializer, it) }
	}

	fun decode(value: String?): ProductInfo? {
		// Blank text such as " " is treated like null before any parsing is attempted.
		if (value.isNullOrBlank()) return null
		return runCatching { json.decodeFromString(serializer, value) }.getOrNull()
	}
}
