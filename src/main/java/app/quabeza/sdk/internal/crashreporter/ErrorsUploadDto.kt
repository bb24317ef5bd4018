/*
 * Serializable wrapper holding one batch of error events for the upload call.
 */
package app.quabeza.sdk.internal.crashreporter

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorsUploadDto(val errors: List<ErrorEventDto>)
