/*
 * Builds a checkout config for a URL from brand data, cached in the repo per extracted domain. It
 * returns null when fetching or conversion fails.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.utils.SLog
import app.quabeza.sdk.internal.domain.model.DomainData
import app.quabeza.sdk.internal.data.network.model.DomainDataDto
import app.quabeza.sdk.internal.domain.model.toCheckoutPageConfig

internal suspend fun getCheckoutConfig(
    url: String,
    repo: QuabezaRepo
): DomainData? {
    val fetchedDomainData = try {
        val brand = extractDomain(url)
        repo.domainDataCache[brand] ?:
        (repo.csdkApi.fetchDomainData(brand) as DomainDataDto.DomainDataV1Dto).also {
            repo.domainDataCache[brand] = it
        }
    } catch (e: Exception) {
        SLog.e("something went wrong while fetching brand data", e)
        return null
    }
    // This separate try keeps conversion errors apart from fetch errors, while giving the same
    // null result.
    return try {
        fetchedDomainData.toCheckoutPageConfig(url)
    } catch (e: Exception) {
        SLog.e("something went wrong while fetching brand data", e)
        null
    }

}
