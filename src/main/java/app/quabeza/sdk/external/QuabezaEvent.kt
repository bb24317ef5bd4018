/*
 * Lists onboarding lifecycle events, each carrying a fixed integer value.
 */
package app.quabeza.sdk.external

enum class QuabezaEvent(
    val value: Int,
) {
    ONBOARDING_STARTED(1000),
    ONBOARDING_ABANDONED(2000),
    ONBOARDING_FINISHED(3000),
}
