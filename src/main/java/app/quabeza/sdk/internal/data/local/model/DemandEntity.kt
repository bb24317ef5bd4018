package app.quabeza.sdk.internal.data.local.model

/**
 * rootDomain becomes Demand.rootDomain; countryCode may be null.
 */
data class DemandEntity(
    val rootDomain: String,
    val redirectUrl: String,
    val countryCode: String?
)
