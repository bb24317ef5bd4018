/*
 * Looks up a cached page result by normalized URL and returns it only while it is less than one
 * day old. Otherwise it returns null, which leaves refetching to the caller.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.data.local.model.normalizeUrl
import app.quabeza.sdk.internal.data.local.model.toPageInfoResult
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.utils.SLog
import java.time.LocalDateTime

internal suspend fun getCachedProductInfoOrNull(
    url: String,
    repo: QuabezaRepo
): PageInfoResult? {
    val normalizedUrl = normalizeUrl(url)
    SLog.i("[ProductCache] Looking up normalized URL: $normalizedUrl (original: $url)")

    val entity = repo.productInfoDao.getByUrl(normalizedUrl)
    if (entity != null) {
        SLog.i("[ProductCache] Found cached entry, cachedAt: ${entity.cachedAt}")
        // Entries older than one day are treated as expired
        val oneDayAgo = LocalDateTime.now().minusDays(1)
        // This is strict: an entry cached 23 hours ago is returned, and one cached exactly 24 or
        // 25 hours ago counts as expired.
        if (entity.cachedAt.isAfter(oneDayAgo)) {
            SLog.i("[ProductCache] Cache entry is valid, returning cached result")
            return entity.toPageInfoResult()
        } else {
            SLog.i("[ProductCache] Cache entry expired")
        }
    } else {
        SLog.i("[ProductCache] No cached entry found")
    }

    return null
}
