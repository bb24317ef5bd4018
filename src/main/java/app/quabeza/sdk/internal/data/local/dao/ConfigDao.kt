/*
 * Room data access for the config table, kept as a single stored row. update replaces it by
 * deleting every row, then inserting.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.FAIL
import androidx.room.Query
import androidx.room.Transaction
import app.quabeza.sdk.internal.data.local.model.ConfigEntity

@Dao
internal interface ConfigDao {
    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM config LIMIT 1")
    suspend fun getConfig(): ConfigEntity?

    @Insert(onConflict = FAIL)
    suspend fun insert(config: ConfigEntity)

    @Query("DELETE FROM config")
    suspend fun deleteAll()

    /**
     * Deleting first keeps the insert's FAIL conflict rule from tripping on the old row. The
     * transaction leaves the old config in place if the insert fails.
     */
    @Transaction
    suspend fun update(config: ConfigEntity) {
        deleteAll()
        insert(config)
    }
}
