package app.quabeza.sdk.internal.crashreporter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Device information collected at the time of error.
 */
@Serializable
data class DeviceInfoDto(
    val manufacturer: String,
    val model: String,
    @SerialName("os_version")
    val osVersion: String,
    @SerialName("android_sdk_int")
    val sdkInt: Int
)
