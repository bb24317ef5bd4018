package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.quabeza.sdk.internal.crashreporter.ErrorEventEntity

/**
 * insert uses the REPLACE strategy, so a conflicting key overwrites the row.
 * Events with equal insert_ts come back in no fixed order. A negative limit makes SQLite return
 * all rows. Each id in deleteByIds takes one bound parameter.
 */
@Dao
internal interface ErrorEventDao {

    /**
     * Inserts a new error event record into the local database.
     *
     * @param errorEvent The [ErrorEventEntity] to be saved.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(errorEvent: ErrorEventEntity)

    /**
     * Retrieves error events ordered by their insert time in ascending order.
     *
     * @param limit The maximum number of events to retrieve in a single batch.
     * @return A [List] of [ErrorEventEntity] objects.
     */
    @Query("SELECT * FROM error_events ORDER BY insert_ts ASC LIMIT :limit")
    suspend fun getOldestEvents(limit: Int): List<ErrorEventEntity>

    /**
     * Removes the events with the given ids from the database.
     *
     * @param ids The list of database unique identifiers to be deleted.
     */
    @Query("DELETE FROM error_events WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    /**
     * Deletes the oldest events so that at most maxLimit remain.
     */
    @Query("""
        DELETE FROM error_events
        WHERE id IN (
            SELECT id FROM error_events
            ORDER BY insert_ts ASC
            LIMIT (SELECT MAX(COUNT(*) - :maxLimit, 0) FROM error_events)
        )
    """)
    suspend fun trimToLimit(maxLimit: Int)
}
