/*
 * Abstracts where the HTTP client's response cache gets stored.
 */
package app.quabeza.sdk.internal.data.network

import io.ktor.client.plugins.cache.storage.CacheStorage

interface CacheStorageProvider {
  fun getCacheStorage(): CacheStorage
}
