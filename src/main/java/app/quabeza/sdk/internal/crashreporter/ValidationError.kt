/*
 * Holds a Validation together with a message about it.
 */
package app.quabeza.sdk.internal.crashreporter

internal data class ValidationError(
    val validation: Validation,
    val message: String,
)
