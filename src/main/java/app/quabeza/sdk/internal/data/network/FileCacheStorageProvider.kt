/*
 * Supplies an HTTP cache storage backed by a directory under the app's cache dir. It falls back to
 * a disabled cache whenever that directory cannot be created or used.
 */
package app.quabeza.sdk.internal.data.network

import android.content.Context
import app.quabeza.sdk.internal.utils.SLog
import io.ktor.client.plugins.cache.storage.CacheStorage
import io.ktor.client.plugins.cache.storage.FileStorage

internal class FileCacheStorageProvider(
  private val context: Context,
) : CacheStorageProvider {
  companion object {}

  override fun getCacheStorage(): CacheStorage {
    return try {
      val cacheDir = context.cacheDir
        .resolve("ktor_http_cache")
        .apply {
          if (!exists()) {
            mkdirs()
          }
        }

      // The result of mkdirs() is ignored, so this check catches both a failed create and a plain
      // file already sitting at that path.
      if (cacheDir.exists() && cacheDir.isDirectory) {
        FileStorage(cacheDir)
      } else {
        SLog.w("Failed to create or access cache directory, using disabled cache")
        CacheStorage.Disabled
      }
    } catch (e: Exception) {
      SLog.w("Error initializing cache storage, using disabled cache", e)
      CacheStorage.Disabled
    }
  }
}
