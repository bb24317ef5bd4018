package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.data.network.model.CompareProductRequestDto
import app.quabeza.sdk.internal.data.network.model.toPageInfoResult
import app.quabeza.sdk.internal.data.network.model.toProductComparison
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.utils.SLog
import kotlin.coroutines.cancellation.CancellationException

/**
 * The product data of the page at [url]: its page info (cached, or else taken from the comparison
 * and cached) and its comparison. The comparison is null when the server knows no product there or
 * the request fails.
 */
internal suspend fun fetchPageProductData(
    url: String,
    repo: QuabezaRepo
): Pair<PageInfoResult?, ProductComparison?> {
    val cachedPageInfo = getCachedProductInfoOrNull(url, repo)
    val comparison = try {
        repo.csdkApi.compareProducts(
            CompareProductRequestDto(url = url, barcode = cachedPageInfo?.productInfo?.barcode)
        ).data.toProductComparison()
            .takeIf { it.product != null || it.productOffers.isNotEmpty() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        SLog.w("Product comparison failed for $url", e)
        null
    }
    val pageInfo = cachedPageInfo
        ?: comparison?.toPageInfoResult(url)?.also { saveProductInfoToCache(it, repo) }
    return pageInfo to comparison
}
