@file:JvmName("DemandEntityKt")

package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.domain.model.Demand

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
