/*
 * Room data access for the analytics table: insert or replace rows, read them in batches, delete
 * rows by id and trim the table to a row cap. deleteAndTrim runs its two deletes as one
 * transaction.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import androidx.room.Transaction
import app.quabeza.sdk.internal.analytics.AnalyticsEntity

@Dao
internal interface AnalyticsDao {
    @Insert(onConflict = REPLACE)
    suspend fun insert(analytics: AnalyticsEntity)

    /**
     * Deletes the oldest rows so that at most maxLimit remain, with id breaking ties on equal
     * insert_ts. Example: 120 rows with maxLimit 100 removes 20 rows; 80 rows gives MAX(-20, 0) =
     * 0 and removes none.
     */
    @Query("""
        DELETE FROM analytics
        WHERE id IN (
            SELECT id FROM analytics
            ORDER BY insert_ts ASC, id ASC
            LIMIT (SELECT MAX(COUNT(*) - :maxLimit, 0) FROM analytics)
        )
    """)
    suspend fun trim(maxLimit: Int)

    @Transaction
    suspend fun deleteAndTrim(ids: List<String>, maxLimit: Int) {
        deleteByIds(ids)
        trim(maxLimit)
    }

    @Query("DELETE FROM analytics WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    /**
     * The query has no ORDER BY, so it does not fix which rows a batch holds.
     */
    @Query("SELECT * FROM analytics LIMIT :limit")
    suspend fun loadBatch(limit: Int): List<AnalyticsEntity>
}
