/*
 * Models one error report for JSON via kotlinx.serialization, mapping properties to snake_case
 * keys and nesting device details plus a context written by its own custom serializer.
 */
package app.quabeza.sdk.internal.crashreporter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under the converter's default Json settings, platform and sdkVersion are left out of the encoded
 * JSON while they equal their defaults, and they refill from those defaults on decode.
 */
@Serializable
internal data class ErrorEventDto(
    val id: String,
    @SerialName("installation_id") val installationId: String,
    val type: String,
    val severity: String,
    val message: String?,
    @SerialName("stack_trace") val stackTrace: String?,
    @SerialName("user_timestamp") val userTimestamp: String,
    val source: String,
    val platform: String = "android",
    @SerialName("sdk_version") val sdkVersion: String = "2.0.3",
    @SerialName("app_version") val appVersion: String,
    val environment: String,
    @SerialName("device_info") val deviceInfo: DeviceInfoDto,
    @Serializable(with = ErrorContextDtoSerializer::class) val context: ErrorContextDto,
)
