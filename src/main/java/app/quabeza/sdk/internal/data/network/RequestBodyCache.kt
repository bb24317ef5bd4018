package app.quabeza.sdk.internal.data.network

import java.security.MessageDigest

/**
 * Keeps fetched responses per endpoint and request body for a limited time.
 */
internal interface RequestBodyCache {
    suspend fun <T> getOrFetch(
        key: CacheKey,
        ttlMillis: Long,
        fetch: suspend () -> T
    ): T

    data class CacheKey(
        val endpoint: String,
        val body: String?,
    ) {
        /**
         * SHA-256 of endpoint and body as hex, so equal requests give the same key.
         */
        fun generateKey(): String =
            MessageDigest.getInstance("SHA-256")
                .digest("$endpoint|$body".toByteArray())
                .joinToString("") { "%02x".format(it) }
    }
}
