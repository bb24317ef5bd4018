@file:JvmName("DemandEntityKt")

package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.domain.model.Demand

/**
 * brandDomain comes from rootDomain; lastUseTime is null when no interaction exists.
 */
fun DemandWithInteractionEntity.toDemand(brandImageUrl: String): Demand {
    return Demand(
        redirectUrl = demand.redirectUrl,
        brandDomain = demand.rootDomain,
        countryCode = demand.countryCode,
        brandImageUrl = brandImageUrl,
        lastUseTime = interaction?.lastUseTime
    )
}
