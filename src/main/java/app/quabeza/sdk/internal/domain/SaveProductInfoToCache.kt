/*
 * Converts a page result to its database entity, logs its key fields, and hands it to the
 * product-info DAO for storage.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.data.local.model.toProductInfoEntity
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.utils.SLog

internal suspend fun saveProductInfoToCache(
    pageInfo: PageInfoResult,
    repo: QuabezaRepo
) {
    val entity = pageInfo.toProductInfoEntity()
    SLog.i("[ProductCache] Saving to cache: url=${entity.url}, pageType=${entity.pageType}, hasProductInfo=${entity.productInfo != null}")
    repo.productInfoDao.insert(entity)
}
