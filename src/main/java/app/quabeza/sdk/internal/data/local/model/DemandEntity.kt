package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.domain.model.Demand

/**
 * rootDomain becomes Demand.rootDomain; countryCode may be null.
 */
data class DemandEntity(
    val rootDomain: String,
    val redirectUrl: String,
    val countryCode: String?
)

/**
 * rootDomain is copied; lastUseTime is null when no interaction exists.
 */
internal fun DemandWithInteractionEntity.toDemand(brandImageUrl: String): Demand {
    return Demand(
        redirectUrl = demandEntity.redirectUrl,
        rootDomain = demandEntity.rootDomain,
        countryCode = demandEntity.countryCode,
        brandImageUrl = brandImageUrl,
        lastUseTime = interactionEntity?.lastUseTime
    )
}
