/*
 * Keeps one analytics session in the shared preferences from Deps, which are fetched lazily on
 * first access. Reading sessionId creates a session when none is stored. refreshSession starts a
 * new session after more than 30 minutes without events, and otherwise moves the last event time
 * forward. Each new session is written in one edit, after which Analytics.onSessionStart runs.
 */
package app.quabeza.sdk.internal.analytics

import android.content.SharedPreferences

import app.quabeza.sdk.internal.Deps

import java.util.UUID
import java.util.concurrent.TimeUnit

object AnalyticsSession {

    private val preferencesLazy = lazy { loadPreferences() }

    fun loadPreferences(): SharedPreferences {
        return Deps.sharedPrefs
    }

    val preferences get() = preferencesLazy.value

    val sessionId: String
        get() {
            var savedSessionId = preferences.getString("session_id", null)
            if (savedSessionId.isNullOrEmpty()) {
                // Create a new session
                startNewSession()
                // apply() updates the in-memory values at once, so the new id can be read back
                // here before the disk write ends.
                savedSessionId = preferences.getString("session_id", "") ?: ""
            }
            return savedSessionId
        }

    fun refreshSession() {
        // Start a new session after 30 minutes without events
        val lastUpdateTs = preferences.getLong("last_event_ts", 0)
        val sinceLastEvent = System.currentTimeMillis() - lastUpdateTs
        // An unset last_event_ts reads as 0, so the gap equals the current epoch time, far above
        // 1,800,000 ms, and a new session starts.
        if (sinceLastEvent > TimeUnit.MINUTES.toMillis(30)) {
            startNewSession()
        } else {
            updateLastEventTime()
        }

    }

    fun startNewSession() {
        val edit = preferences.edit()
        edit.putString("session_id", UUID.randomUUID().toString())
        edit.putLong("session_start_ts", System.currentTimeMillis())
        edit.putLong("last_event_ts", System.currentTimeMillis())
        edit.apply()
        // A new session lets each offer_display context be stored again.
        Analytics.onSessionStart()
    }

    fun updateLastEventTime() {
        val edit = preferences.edit()
        edit.putLong("last_event_ts", System.currentTimeMillis())
        edit.apply()
    }
}
