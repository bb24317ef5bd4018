/*
 * Converts FeatureConfig to and from JSON text; a null value encodes to null, and blank or
 * unparseable text decodes to null.
 */
package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.data.local.FeatureConfig
import kotlinx.serialization.json.Json

/**
 * Converters for FeatureConfig.
 * Encodes/decodes FeatureConfig to/from a JSON string.
 */
internal object FeatureConfigConverters {
	/**
	 * Extra keys in stored JSON are skipped rather than failing the decode.
	 */
	private val json = Json { ignoreUnknownKeys = true }
	private val serializer = FeatureConfig.serializer()

	fun encode(value: FeatureConfig?): String? {
		return value?.let { json.encodeToString(serializer, it) }
	}

	fun decode(value: String?): FeatureConfig? {
		if (value.isNullOrBlank()) return null
		return runCatching { json.decodeFromString(serializer, value) }.getOrNull()
	}
}
