/*
 * Declares the Room queries for the product_info cache: an insert that replaces on conflict, a
 * lookup of at most one row by url, and removal of rows whose inserted_at is before a given time.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.quabeza.sdk.internal.data.local.model.ProductInfoEntity
import java.time.LocalDateTime

@Dao
internal interface ProductInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: ProductInfoEntity)

    @Query("SELECT * FROM product_info WHERE url = :url LIMIT 1")
    suspend fun getByUrl(url: String): ProductInfoEntity?

    @Query("DELETE FROM product_info WHERE inserted_at < :time")
    suspend fun deleteOlderThan(time: LocalDateTime)
}
