/*
 * Memoizes suspend fetch results in memory under the string from CacheKey.generateKey, each result
 * kept for the TTL passed with the call that stored it. One Mutex guards the map and stays held
 * while fetch runs, so calls on an instance run one at a time, and a concurrent call for the same
 * key receives the stored result instead of fetching again.
 */
package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Implémentation en mémoire du cache de requêtes
 */
internal class InMemoryRequestBodyCache : RequestBodyCache {
    private val entries = mutableMapOf<String, CachedEntry<Any?>>()
    private val mutex = Mutex()

    @Suppress("UNCHECKED_CAST")
    override suspend fun <T> getOrFetch(
        key: RequestBodyCache.CacheKey,
        ttlMillis: Long,
        fetch: suspend () -> T
    ): T = mutex.withLock {
        val cacheKey = key.generateKey()

        // Vérifier le cache
        entries[cacheKey]?.let { cached ->
            if (!cached.isExpired()) {
                SLog.d("[RequestBodyCache] Cache HIT for ${key.endpoint.substringAfterLast("/")} (key: ${cacheKey.take(8)}...)")
                return cached.data as T
            } else {
                // Supprimer l'entrée expirée
                entries.remove(cacheKey)
            }
        }

        // Cache miss - récupérer les données
        SLog.d("[RequestBodyCache] Cache MISS for ${key.endpoint.substringAfterLast("/")} (key: ${cacheKey.take(8)}...)")
        // If fetch throws, nothing is stored and withLock releases the mutex, so the next call
        // fetches again; a null result is cached like any other.
        val data = fetch()

        // Stocker dans le cache
        entries[cacheKey] = CachedEntry(
            data = data as Any?,
            timestamp = System.currentTimeMillis(),
            ttlMillis = ttlMillis
        )

        // Integer division: a TTL of 90000 ms logs as 1min.
        SLog.d("[RequestBodyCache] Cached response for ${key.endpoint.substringAfterLast("/")} (TTL: ${ttlMillis / 1000 / 60}min)")
        data
    }

    data class CachedEntry<T>(
        val data: T,
        val timestamp: Long,
        val ttlMillis: Long
    ) {
        fun isExpired(): Boolean {
            // Strict comparison: with a ttlMillis of 60000, an entry exactly 60000 ms old still
            // counts as fresh.
            return System.currentTimeMillis() - timestamp > ttlMillis
        }
    }
}
