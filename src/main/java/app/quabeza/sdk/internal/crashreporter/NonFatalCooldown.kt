/*
 * Records and checks per-error cooldowns as expiry timestamps in shared preferences.
 * addCooldownForError stores now plus the configured cooldown under the key from buildCooldownKey.
 * isOnCooldown compares that timestamp with the clock and drops it once it has passed.
 * resetCooldown deletes keys rebuilt with appendCooldownSuffix. Writes are fire-and-forget on a
 * private scope, while isOnCooldown suspends and returns the answer.
 */
package app.quabeza.sdk.internal.crashreporter

import androidx.core.content.edit
import app.quabeza.sdk.internal.Deps
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Cooldown gate for non-fatal errors, persisted in shared preferences. */
internal object NonFatalCooldown {

    /**
     * Parallelism of one runs launched writes one at a time in launch order, and SupervisorJob
     * keeps one failed write from cancelling the later ones.
     */
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1) + SupervisorJob())

    fun resetCooldown(code: String, cooldownSuffixes: List<String>) {
        scope.launch {
            // A null or empty suffix yields the bare code, so this also clears a cooldown that was
            // stored without a key value.
            cooldownSuffixes.forEach { suffix ->
                val key = appendCooldownSuffix(code, suffix)
                Deps.sharedPrefs.edit { remove(key) }
            }
        }
    }

    /**
     * Example: "E400" and "x" give "E400_x_millis", the key buildCooldownKey stores; a null or
     * empty suffix gives "E400".
     */
    fun appendCooldownSuffix(code: String, cooldownSuffix: String?): String {
        val suffix = cooldownSuffix
            ?.takeIf { it.isNotEmpty() }
            ?.let { "_${it}_millis" }
            .orEmpty()

        return "${code}$suffix"
    }

    fun addCooldownForError(
        nonFatalError: NonFatalError,
        customData: Map<String, Any?>?,
    ) {
        scope.launch {
            if (!nonFatalError.needsCooldown) return@launch

            val key = buildCooldownKey(nonFatalError, customData)
            val prefs = Deps.sharedPrefs
            // An already stored cooldown is not extended
            if (prefs.getLong(key, -1L) != -1L) return@launch

            // With a cooldown of 60000 ms and a current time of 1000, the stored expiry is 61000.
            val until = Instant.now()
                .plus(Deps.sdkConfig.nonFatalCooldownMillis, ChronoUnit.MILLIS)
                .toEpochMilli()

            prefs.edit { putLong(key, until) }
        }
    }

    suspend fun isOnCooldown(
        nonFatalError: NonFatalError,
        customData: Map<String, Any?>?,
    ): Boolean = withContext(Dispatchers.IO) {
        if (!nonFatalError.needsCooldown) return@withContext false

        val key = buildCooldownKey(nonFatalError, customData)
            ?: return@withContext false

        val prefs = Deps.sharedPrefs

        val storedUntil = prefs.getLong(key, -1L)
        if (storedUntil == -1L) return@withContext false

        val nowMs = Instant.now().toEpochMilli()

        // The comparison is strict: a stored 61000 checked at 61000 counts as expired, so the
        // entry is removed and false is returned.
        if (nowMs < storedUntil) {
            return@withContext true
        }

        // Expired cooldowns are cleaned up
        prefs.edit { remove(key) }
        false
    }

    fun buildCooldownKey(
        nonFatalError: NonFatalError,
        customData: Map<String, Any?>?,
    ): String? {
        if (!nonFatalError.needsCooldown) return null

        val keyField = nonFatalError.cooldownKey
        // For BadRequest with customData endpoint "users", the key is "E400_users_millis". With no
        // cooldownKey field, no map or no entry, the key is just "E400".
        val keyValue = keyField
            ?.let { key -> customData?.get(key) as String? }
            .orEmpty()

        val suffix = if (keyValue.isNotEmpty()) {
            "_${keyValue}_millis"
        } else {
            ""
        }

        return "${nonFatalError.code}$suffix"
    }
}
