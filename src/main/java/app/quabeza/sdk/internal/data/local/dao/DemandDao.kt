/*
 * Declares the Room queries that store demand entries and per-brand interaction times, and decide
 * whether a domain's demand is past its cool-down. Domain matching is case-insensitive: COLLATE
 * NOCASE on demand.root_domain and LOWER on brand_domain. A demand counts as active when no
 * interaction for its domain falls within minUseInterval seconds of SQLite's UTC 'now'.
 * upsertLastUseTime records a use, which starts that cool-down.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.quabeza.sdk.internal.data.local.model.DemandEntity
import app.quabeza.sdk.internal.data.local.model.DemandInteractionEntity
import app.quabeza.sdk.internal.data.local.model.DemandWithInteractionEntity
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlin.time.Duration.Companion.hours

/**
 * Default cool-down of 24 hours, passed to the queries as inWholeSeconds, which is 86400.
 */
val defaultMinUseInterval = 24.hours

@Dao
internal interface DemandDao {

    @Query("SELECT COUNT(*) FROM demand")
    fun countDemands(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDemands(items: List<DemandEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertInteraction(demandInteraction: DemandInteractionEntity)

    @Transaction
    @Query("""
        SELECT * 
        FROM demand 
        WHERE root_domain = :domain COLLATE NOCASE
          AND NOT EXISTS (
              SELECT 1 
              FROM demand_interaction 
              WHERE LOWER(demand_interaction.brand_domain) = LOWER(demand.root_domain) 
                AND (
                    last_use_time IS NULL 
                    OR (strftime('%s', 'now') - strftime('%s', last_use_time)) < :minUseInterval
                )
          )
    """)
    /**
     * Example with the default 86400: a matching interaction used 10 hours ago gives 36000 <
     * 86400, so the demand is left out. One used 30 hours ago gives 108000, so the demand is
     * returned. An interaction row with a null last_use_time also hides the demand.
     */
    suspend fun getActiveForDomain(domain: String, minUseInterval: Long = defaultMinUseInterval.inWholeSeconds): List<DemandWithInteractionEntity>

    @Query("""
        SELECT EXISTS(
            SELECT 1 FROM demand 
            WHERE root_domain = :domain COLLATE NOCASE
              AND NOT EXISTS (
                  SELECT 1 
                  FROM demand_interaction 
                  WHERE LOWER(demand_interaction.brand_domain) = LOWER(demand.root_domain) 
                    AND (
                            (last_use_time NOT NULL 
                            AND (strftime('%s', 'now') - strftime('%s', last_use_time)) < :minUseInterval)
                    )
              )
          )
        """)
    /**
     * Returns true if at least one demand matches. Unlike getActiveForDomain, an interaction with
     * a null last_use_time does not hide the demand here; only a recent one does.
     */
    suspend fun hasActiveDemand(domain: String, minUseInterval: Long = defaultMinUseInterval.inWholeSeconds): Boolean

    /**
     * Returns the number of rows changed, which upsertLastUseTime uses to tell whether an
     * interaction row already existed.
     */
    @Query("UPDATE demand_interaction SET last_use_time=:time WHERE LOWER(brand_domain) = LOWER(:domain)")
    suspend fun updateLastUseTime(domain: String, time: LocalDateTime): Int

    /**
     * The update and the conditional insert commit together in one transaction. The default time
     * is UTC, as SQLite's 'now' in the cool-down queries above.
     */
    @Transaction
    suspend fun upsertLastUseTime(domain: String, time: LocalDateTime = LocalDateTime.now(ZoneOffset.UTC)) {
        val updated = updateLastUseTime(domain, time)
        // No existing interaction row was updated, so insert a new one
        if (updated == 0) {
            // The domain is stored in lower case.
            insertInteraction(
                DemandInteractionEntity(
                    domain.lowercase(),
                    time
                )
            )
        }
    }
}
