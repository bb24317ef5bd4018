/*
 * Records analytics events on a one-at-a-time coroutine scope, drops events whose category is
 * disabled and offer_display events whose context was already sent this session, stores the rest,
 * and schedules a periodic send worker. Shared preferences hold the state: an offer_display
 * counter, the set of sent offer_display contexts that onSessionStart clears, and the keys of
 * first-time-tracked events. After a batch is sent, onAnalyticsSent deletes it from storage, then
 * adds its offer_display contexts to the sent set and resets the counter if the batch held a show
 * event.
 */
package app.quabeza.sdk.internal.analytics

import androidx.core.content.edit
import androidx.work.ExistingPeriodicWorkPolicy
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.network.AnalyticsSendWorker
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object Analytics {

    private val storage: AnalyticsStorage by lazy { createStorage() }

    /**
     * limitedParallelism(1) runs the launched jobs one at a time, so the read-then-write of the
     * counter and the sent set never interleave, and SupervisorJob keeps one failed job from
     * cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1) + SupervisorJob())

    private fun createStorage(): AnalyticsStorage =
        Deps.analyticsStorage

    fun enqueueSendWorker() {
        // Called after every stored event. KEEP leaves an already scheduled worker as it is. With
        // no workManager nothing is scheduled, and the events stay in storage.
        Deps.workManager?.enqueueUniquePeriodicWork(
            "ANALYTICS_SEND_WORKER",
            ExistingPeriodicWorkPolicy.KEEP,
            AnalyticsSendWorker.createSendRequest(),
        )
    }

    private suspend fun resetOfferDisplayEventCount(events: List<AnalyticsEvent>) = withContext(Dispatchers.IO) {
        // Any show event in a sent batch sets the counter back to 0, however many offer_display
        // events were counted.
        val hasShowEvent = events.any { it.name == "show" }
        if (hasShowEvent) {
            val sharedPreferences = Deps.sharedPrefs
            sharedPreferences.edit {
                putInt("offer_display_event_count", 0)
            }
        }
    }

    private suspend fun saveOfferDisplaySentEvents(events: List<AnalyticsEvent>) = withContext(Dispatchers.IO) {
        val offerDisplayEvents = events.filter { it.name == "offer_display" }
        if (offerDisplayEvents.isNotEmpty()) {
            val sharedPreferences = Deps.sharedPrefs
            // The returned set is copied, since SharedPreferences sets must not be changed in
            // place.
            val currentSet = sharedPreferences.getStringSet("sent_offer_display_events", emptySet())?.toMutableSet() ?: mutableSetOf()
            offerDisplayEvents.forEach { event ->
                val context = event.payload["context"]?.toString()
                // offer_display events without a context are never added, so shouldLogEvent never
                // filters them out.
                if (context != null) {
                    currentSet.add(context)
                }
            }
            sharedPreferences.edit {
                putStringSet("sent_offer_display_events", currentSet)
            }
        }
    }

    fun onSessionStart() {
        scope.launch {
            withContext(Dispatchers.IO) {
                val sharedPreferences = Deps.sharedPrefs
                sharedPreferences.edit {
                    // Clearing the set allows each context's offer_display to be stored once again
                    // in the new session.
                    remove("sent_offer_display_events")
                }
            }
        }
    }

    suspend fun loadEvents(limit: Int) = storage.getEventsWithLimit(limit)

    // Removes the given events from storage by their ids.
    suspend fun deleteEvents(events: List<AnalyticsEvent>) =
        storage.deleteByIds(events.map { it.id })

    suspend fun onAnalyticsSent(events: List<AnalyticsEvent>) {
        SLog.i("[analytics] Deleting [${events.size}] events")

        deleteEvents(events)
        // Storage deletion finishes before this returns. The preference updates run later on the
        // shared scope, queued behind any pending trackEvent jobs.
        scope.launch {
            saveOfferDisplaySentEvents(events)
            resetOfferDisplayEventCount(events)
        }
    }

    fun trackEvent(builder: AnalyticsEvent.Builder, batchAllowed: Boolean = true) {
        scope.launch {
            val event = builder.build()

            SLog.d(
                "[analytics] ${event.category}/${event.name}/${event.payload}"
            )

            // The counter rises for every offer_display built, even one that shouldLogEvent then
            // drops.
            processEvent(event)

            if (shouldLogEvent(event)) {
                if (event.category != AnalyticsName.EventCategory.Sdk) {
                    AnalyticsSession.refreshSession()
                }

                // session_id is read when the job runs, after the refresh, so the first event after
                // a 30-minute gap carries the new session's id.
                val actualEvent = builder
                    .putString("session_id", AnalyticsSession.sessionId)
                    .build()

                storage.storeEvent(actualEvent)
                enqueueSendWorker()
            }
        }
    }

    fun markFirstTimeTracked(eventCategory: AnalyticsName.EventCategory, eventName: String) {
        val sharedPreferences = Deps.sharedPrefs
        val set = sharedPreferences.getStringSet("first_time_tracked_events", emptySet()) ?: emptySet()
        // The key is the category value, a dot, then the event name. It is written only if it is
        // absent.
        if (!set.contains("${eventCategory.value}.$eventName")) {
            sharedPreferences.edit {
                putStringSet("first_time_tracked_events", set.toMutableSet().apply {
                    add("${eventCategory.value}.$eventName")
                })
            }
        }
    }

    private suspend fun shouldLogEvent(event: AnalyticsEvent): Boolean {
        val disabledAnalyticsCategories = Deps.sdkConfig.disabledAnalyticsCategories
        // Matching uses the category's value string, not the enum entry.
        if (disabledAnalyticsCategories.isNotEmpty() && disabledAnalyticsCategories.contains(event.category.value)) {
            return false
        }

        if (event.name == "offer_display") {
            return withContext(Dispatchers.IO) {
                val sentEvents = Deps.sharedPrefs.getStringSet("sent_offer_display_events", emptySet()) ?: emptySet()
                val context = event.payload["context"]?.toString()
                // If context A was already sent this session, a second offer_display for A is
                // dropped. One with no context always passes.
                context == null || !sentEvents.contains(context)
            }
        }

        return true
    }

    fun isFirstTimeEvent(eventCategory: AnalyticsName.EventCategory, eventName: String): Boolean {
        val sharedPreferences = Deps.sharedPrefs
        val set = sharedPreferences.getStringSet("first_time_tracked_events", emptySet()) ?: emptySet()

        // Returns true until markFirstTimeTracked stores the same key. trackEvent does not set
        // this key itself.
        return !set.contains("${eventCategory.value}.$eventName")
    }

    private suspend fun processEvent(event: AnalyticsEvent) = withContext(Dispatchers.IO) {
        if (event.name == "offer_display") {
            val sharedPreferences = Deps.sharedPrefs
            val offerDisplayEventCount = sharedPreferences.getInt("offer_display_event_count", 0)
            sharedPreferences.edit {
                putInt("offer_display_event_count", offerDisplayEventCount + 1)
            }
        }
    }
}
