package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.data.local.model.DemandEntity

/**
 * Fields are copied unchanged. Unlike coupon mapping, rootDomain keeps its case.
 */
internal fun DemandDto.toDemandEntity(): DemandEntity {
    return DemandEntity(
        rootDomain = this.rootDomain,
        redirectUrl = this.redirectUrl,
        countryCode = this.countryCode,
    )
}
