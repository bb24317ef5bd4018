/*
 * Opens the real Room database through QuabezaDatabase.create on the Robolectric application and
 * checks its schema and DAOs. It covers the version and table set, and a demand going inactive for
 * 24 hours after use, with domain lookups that ignore case. It also covers reading back a coupon
 * row with an empty countries value, trimming and deleting error events, and caching product info
 * by normalized URL. Where exact column values matter, rows are inserted with raw SQL and read
 * back through the rows helper. setUp opens a handle for each test and tearDown closes it.
 */
package app.quabeza.sdk.internal.data.local

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.quabeza.sdk.internal.data.local.model.DemandEntity
import app.quabeza.sdk.internal.data.local.model.normalizeUrl
import app.quabeza.sdk.internal.data.local.model.toProductInfoEntity
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.ui.ProductInfo
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Room layer as the SDK opens it: QuabezaDatabase.create and the project's `_Impl` SQL. */
@RunWith(RobolectricTestRunner::class)
class QuabezaDatabaseTest {

    private lateinit var db: QuabezaDatabase

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // create requires a listener; this one ignores destructive migrations.
        db = QuabezaDatabase.create(app, object : DatabaseDestructiveMigrationListener {
            override fun onDestructiveMigration() {}
        })
    }

    @After
    fun tearDown() = db.close()

    /**
     * Runs a query with bound arguments and collects column 0 of each row as a string, and use
     * closes the cursor. generateSequence stops at the first null, so a NULL in column 0 would cut
     * the list short.
     */
    private fun rows(sql: String, vararg args: Any): List<String> =
        db.openHelper.readableDatabase.query(sql, args).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    @Test
    fun opensAtVersion16WithItsEightTables() {
        assertEquals(16, db.openHelper.readableDatabase.version)
        // Dropping the Android, Room and SQLite bookkeeping tables leaves only the SDK's own
        // eight.
        val tables = rows("SELECT name FROM sqlite_master WHERE type = 'table'")
            .filterNot { it == "android_metadata" || it == "room_master_table" || it.startsWith("sqlite_") }
        assertEquals(
            setOf("coupon", "demand", "demand_interaction", "coupon_interaction", "config",
                "analytics", "error_events", "product_info"),
            tables.toSet(),
        )
    }

    @Test
    fun demandIsInactiveFor24HoursAfterUse() = runBlocking {
        val dao = db.demandDao
        dao.insertDemands(listOf(DemandEntity("shop.example", "https://r.example/shop", "US")))

        // A mixed-case domain still finds the lowercase row, so domain matching ignores case.
        assertEquals(listOf("https://r.example/shop"),
            dao.getActiveForDomain("SHOP.example").map { it.demandEntity.redirectUrl })
        assertTrue(dao.hasActiveDemand("shop.example"))

        // Recording a use at the default time, given in mixed case, makes the demand inactive.
        dao.upsertLastUseTime("Shop.Example")
        assertFalse(dao.hasActiveDemand("shop.example"))
        assertTrue(dao.getActiveForDomain("shop.example").isEmpty())

        // A use two days back is outside the 24-hour window, so the demand is active again. The
        // count of 1 shows the upsert replaced the earlier interaction row instead of adding a
        // second one.
        dao.upsertLastUseTime("shop.example", LocalDateTime.now().minusDays(2))
        assertTrue(dao.hasActiveDemand("shop.example"))
        assertEquals(1, rows("SELECT brand_domain FROM demand_interaction").size)
    }

    @Test
    fun couponWithoutCountriesReadsBackAnEmptySet() = runBlocking {
        // Nine values in table column order, with dates as ISO strings. Per the test name, the
        // empty last value is the countries column, which must read back as an empty set.
        db.openHelper.writableDatabase.execSQL(
            "INSERT INTO coupon VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
            arrayOf("c1", 0, "SAVE10", "2099-01-01T00:00:00.000000", "2024-01-01T00:00:00.000000",
                "https://shop.example", "shop.example", "10% off", ""),
        )
        val coupon = db.couponDao.findByBrandDomain("Shop.Example").single()
        assertEquals("SAVE10", coupon.code)
        assertEquals(emptySet<String>(), coupon.validCountriesCodes)
        // The stored date string becomes LocalDateTime 2099-01-01 00:00.
        assertEquals(LocalDateTime.of(2099, 1, 1, 0, 0), coupon.endDate)
        // No interaction row exists for the coupon, so the joined interaction is null.
        assertNull(db.couponDao.getAllCoupons().single().interactionEntity)
    }

    @Test
    fun errorEventsAreTrimmedOldestFirstAndDeletedById() = runBlocking {
        // Inserts ids a, b and c with timestamps 1, 2 and 3 and an empty JSON payload.
        listOf("a" to 1L, "b" to 2L, "c" to 3L).forEach { (id, ts) ->
            db.openHelper.writableDatabase.execSQL(
                "INSERT INTO error_events VALUES (?, ?, ?)", arrayOf(id, ts, "{}"))
        }
        // A limit of 2 on three rows drops "a", which has the lowest timestamp.
        db.errorEventDao.trimToLimit(2)
        assertEquals(listOf("b", "c"), rows("SELECT id FROM error_events ORDER BY id"))
        db.errorEventDao.deleteByIds(listOf("b"))
        assertEquals(listOf("c"), rows("SELECT id FROM error_events"))
    }

    @Test
    fun productInfoIsCachedByNormalizedUrlAndPurgedByAge() = runBlocking {
        val dao = db.productInfoDao
        // The URL has a www prefix, a mixed-case host and a query string.
        dao.insert(PageInfoResult("product", ProductInfo(name = "Phone"), "https://www.Shop.example/p/1?x=1")
            .toProductInfoEntity())

        // A lookup by the normalized form of a URL without www or query finds the row, so insert
        // stores it under the normalized key.
        assertEquals("Phone", dao.getByUrl(normalizeUrl("https://shop.example/p/1"))?.productInfo?.name)
        // A cutoff one minute ahead makes the row just inserted count as older, so it is purged.
        dao.deleteOlderThan(LocalDateTime.now().plusMinutes(1))
        assertNull(dao.getByUrl("shop.example/p/1"))
    }
}
