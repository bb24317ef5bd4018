/*
 * Keeps analytics events in a local database: events are stored, read back in batches and deleted
 * by id. Every call switches onto one shared single-lane IO context, so inserts, reads and deletes
 * never overlap. The database and its dao are built lazily on first use.
 */
package app.quabeza.sdk.internal.analytics

import android.content.Context
import app.quabeza.sdk.internal.data.local.QuabezaDatabase
import app.quabeza.sdk.internal.data.local.DatabaseDestructiveMigrationListener
import app.quabeza.sdk.internal.data.local.dao.AnalyticsDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

internal class AnalyticsStorage(
    private val context: Context
) : DatabaseDestructiveMigrationListener {

    // database work runs one task at a time
    private val coroutineContext: CoroutineContext = Dispatchers.IO.limitedParallelism(1) + SupervisorJob()

    private val dao: AnalyticsDao by lazy { database.analyticsDao }
    /**
     * Created on first dao access, with this object registered as the listener for destructive
     * migrations.
     */
    private val database: QuabezaDatabase by lazy { QuabezaDatabase.create(context = context, listener = this) }

    override fun onDestructiveMigration() {
        // no need to do anything
    }

    suspend fun storeEvent(event: AnalyticsEvent) {
        return withContext(coroutineContext) {
            // The entity reuses the event's id, which is the id a caller later passes to
            // deleteByIds.
            dao.insert(AnalyticsEntity(id = event.id, event = event))
        }
    }

    suspend fun getEventsWithLimit(limit: Int): List<AnalyticsEvent> {
        return withContext(coroutineContext) {
            dao.loadBatch(limit).map { it.event }
        }
    }

    suspend fun deleteByIds(ids: List<String>) {
        return withContext(coroutineContext) {
            dao.deleteAndTrim(ids, 10000)
        }
    }

    companion object
}
