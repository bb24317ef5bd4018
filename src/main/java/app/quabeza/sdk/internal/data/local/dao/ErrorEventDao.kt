package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.quabeza.sdk.internal.crashreporter.ErrorEventEntity

/**
 * insert uses the default ABORT strategy, so a conflicting key throws rather than replacing.
 * Events with equal timestamps come back in no fixed order. A negative limit makes SQLite return
 * all rows. Each id in deleteByIds takes one bound parameter.
 */
@Dao
internal interface ErrorEventDao {

    /**
     * Inserts a new error event record into the local database.
     *
     * @param errorEvent The [ErrorEventEntity] to be saved.
     */
    @Insert
    suspend fun insert(errorEvent: ErrorEventEntity)

    /**
     * Retrieves error events ordered by their timestamp in ascending order.
     *
     * @param maxLimit The maximum number of events to retrieve in a single batch.
     * @return A [List] of [ErrorEventEntity] objects.
     */
    @Query("SELECT * FROM error_events ORDER BY timestamp ASC LIMIT :maxLimit")
    suspend fun getEvents(maxLimit: Int): List<ErrorEventEntity>

    /**
     * Removes the events with the given ids from the database.
     *
     * @param ids The list of database unique identifiers to be deleted.
     */
    @Query("DELETE FROM error_events WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /**
     * Retrieves a batch of error events ordered from oldest to newest.
     */
    @Query("SELECT * FROM error_events ORDER BY timestamp ASC LIMIT :limit")
    suspend fun getEventsBatch(limit: Int): List<ErrorEventEntity>
}
