/*
 * Implements CouponDao over the `coupon` table and the `coupon_interaction` table, mapping rows to
 * CouponEntity and CouponWithInteractionEntity. Both readers use the same row mapping. Booleans
 * come from integers, and dates and the country set pass through a Converters instance held by
 * this object. Start and end dates must be present. getAllCoupons steps through one statement
 * twice: first it collects brand domains, then loadInteractions fills a map from domain to
 * interaction, and then a second pass builds the results. The insert adapter holds the matching
 * write mapping with a REPLACE conflict rule.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.collection.ArrayMap
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import app.quabeza.sdk.internal.data.local.Converters
import app.quabeza.sdk.internal.data.local.model.CouponEntity
import app.quabeza.sdk.internal.data.local.model.CouponInteractionEntity
import app.quabeza.sdk.internal.data.local.model.CouponWithInteractionEntity

import java.time.LocalDateTime

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class CouponDao_Impl(
    __db: RoomDatabase
) : CouponDao {
    /**
     * Source of the connection that each query borrows through performSuspending.
     */
    private val __db: RoomDatabase

    /**
     * Write mapping for CouponEntity. INSERT OR REPLACE means a row that clashes on a key is
     * deleted and the new row is stored in its place.
     */
    private val __insertAdapterOfCouponEntity: EntityInsertAdapter<CouponEntity>

    /**
     * One Converters instance serves the insert binding and every reader, including
     * loadInteractions.
     */
    private val converters: Converters = Converters()
    init {
        this.__db = __db
        this.__insertAdapterOfCouponEntity = object : EntityInsertAdapter<CouponEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `coupon` (`id`,`is_homepage`,`code`,`end_date`,`start_date`,`click_url`,`brand_domain`,`description`,`valid_countries`) VALUES (?,?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: CouponEntity) {
                statement.bindText(1, entity.id)
                // Booleans are stored as 1 or 0, and the readers treat any nonzero value as true.
                val _tmp: Int = if (entity.isHomepageCoupon) 1 else 0
                statement.bindLong(2, _tmp.toLong())
                statement.bindText(3, entity.code)
                // A null from formatDateTime is bound as SQL NULL, which the readers below reject
                // for both end_date and start_date.
                val _tmp_1: String? = converters.formatDateTime(entity.endDate)
                if (_tmp_1 == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmp_1)
                }
                val _tmp_2: String? = converters.formatDateTime(entity.startDate)
                if (_tmp_2 == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmp_2)
                }
                statement.bindText(6, entity.clickUrl)
                statement.bindText(7, entity.brandDomain)
                statement.bindText(8, entity.description)
                // The country codes are joined into one text value, and the readers split it back
                // with splitToSet.
                statement.bindText(9, converters.joinStrings(entity.validCountriesCodes))
            }
        }
    }

    /**
     * Read-only but inside a transaction, so the coupon rows and the interaction lookup see the
     * same database state.
     */
    public override suspend fun getAllCoupons(): List<CouponWithInteractionEntity> {
        val _sql: String = "SELECT * FROM coupon"
        return performSuspending(__db, true, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfIsHomepageCoupon: Int = getColumnIndexOrThrow(_stmt, "is_homepage")
                val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
                val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "end_date")
                val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "start_date")
                val _columnIndexOfClickUrl: Int = getColumnIndexOrThrow(_stmt, "click_url")
                val _columnIndexOfBrandDomain: Int = getColumnIndexOrThrow(_stmt, "brand_domain")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfValidCountriesCodes: Int =
                    getColumnIndexOrThrow(_stmt, "valid_countries")
                // Keys are brand domains, and their values stay null until loadInteractions fills
                // them in. A domain shared by several coupons appears once: coupons on a.com,
                // a.com and b.com give a map with two keys.
                val _collectionCouponInteractionEntity: ArrayMap<String, CouponInteractionEntity?> = ArrayMap()
                while (_stmt.step()) {
                    val _tmpKey: String
                    _tmpKey = _stmt.getText(_columnIndexOfBrandDomain)
                    if (!_collectionCouponInteractionEntity.containsKey(_tmpKey)) {
                        _collectionCouponInteractionEntity.put(_tmpKey, null)
                    }
                }
                // reset rewinds the statement to before its first row, so the second loop reads
                // the same coupon rows again.
                _stmt.reset()
                // This call must sit between the two loops, because the second loop only looks up
                // what it stored.
                _connection.loadInteractions(_collectionCouponInteractionEntity)
                val _result: MutableList<CouponWithInteractionEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CouponEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpIsHomepageCoupon: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsHomepageCoupon).toInt()
                    _tmpIsHomepageCoupon = _tmp != 0
                    val _tmpCode: String
                    _tmpCode = _stmt.getText(_columnIndexOfCode)
                    val _tmpEndDate: LocalDateTime
                    val _tmp_1: String?
                    if (_stmt.isNull(_columnIndexOfEndDate)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(_columnIndexOfEndDate)
                    }
                    // checkNotNull throws IllegalStateException when the column is NULL or
                    // parseDateTime returns null. That aborts the whole list, not just this row.
                    _tmpEndDate =
                        checkNotNull(converters.parseDateTime(_tmp_1)) {
                            "Expected NON-NULL 'java.time.LocalDateTime', but it was NULL."
                        }
                    val _tmpStartDate: LocalDateTime
                    val _tmp_2: String?
                    if (_stmt.isNull(_columnIndexOfStartDate)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getText(_columnIndexOfStartDate)
                    }
                    _tmpStartDate =
                        checkNotNull(converters.parseDateTime(_tmp_2)) {
                            "Expected NON-NULL 'java.time.LocalDateTime', but it was NULL."
                        }
                    val _tmpClickUrl: String
                    _tmpClickUrl = _stmt.getText(_columnIndexOfClickUrl)
                    val _tmpBrandDomain: String
                    _tmpBrandDomain = _stmt.getText(_columnIndexOfBrandDomain)
                    val _tmpDescription: String
                    _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    val _tmpValidCountriesCodes: Set<String>
                    val _tmp_3: String
                    _tmp_3 = _stmt.getText(_columnIndexOfValidCountriesCodes)
                    // valid_countries is read as non-null text and split into a set, so a repeated
                    // code appears only once.
                    _tmpValidCountriesCodes = converters.splitToSet(_tmp_3)
                    _item =
                        CouponEntity(_tmpId,_tmpIsHomepageCoupon,_tmpCode,_tmpEndDate,_tmpStartDate,_tmpClickUrl,_tmpBrandDomain,_tmpDescription,_tmpValidCountriesCodes)
                    val _tmpRelation: CouponInteractionEntity?
                    val _tmpKey_1: String
                    _tmpKey_1 = _stmt.getText(_columnIndexOfBrandDomain)
                    // A domain with no interaction row keeps the null from the first pass. In the
                    // example above, if only a.com has an interaction, the b.com coupon gets a
                    // null relation.
                    _tmpRelation = _collectionCouponInteractionEntity.get(_tmpKey_1)
                    _result.add(CouponWithInteractionEntity(_item,_tmpRelation))
                }
                return@performSuspending _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Read-only with no transaction, because it runs one query and loads no relation.
     */
    public override suspend fun findByBrandDomain(brandDomain: String): List<CouponEntity> {
        val _sql: String = "SELECT * FROM coupon WHERE LOWER(brand_domain)=LOWER(?)"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _argIndex: Int = 1
                // The domain is bound exactly as given, and lowering happens inside SQLite on both
                // sides of the comparison.
                _stmt.bindText(_argIndex, brandDomain)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfIsHomepageCoupon: Int = getColumnIndexOrThrow(_stmt, "is_homepage")
                val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
                val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "end_date")
                val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "start_date")
                val _columnIndexOfClickUrl: Int = getColumnIndexOrThrow(_stmt, "click_url")
                val _columnIndexOfBrandDomain: Int = getColumnIndexOrThrow(_stmt, "brand_domain")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfValidCountriesCodes: Int =
                    getColumnIndexOrThrow(_stmt, "valid_countries")
                // Returns an empty list when no coupon matches. Interactions are not loaded on
                // this path.
                val _result: MutableList<CouponEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CouponEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpIsHomepageCoupon: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsHomepageCoupon).toInt()
                    _tmpIsHomepageCoupon = _tmp != 0
                    val _tmpCode: String
                    _tmpCode = _stmt.getText(_columnIndexOfCode)
                    val _tmpEndDate: LocalDateTime
                    val _tmp_1: String?
                    if (_stmt.isNull(_columnIndexOfEndDate)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(_columnIndexOfEndDate)
                    }
                    // Uses the same rule as getAllCoupons: a NULL date, or one that parses to
                    // null, throws and fails the whole call.
                    _tmpEndDate =
                        checkNotNull(converters.parseDateTime(_tmp_1)) {
                            "Expected NON-NULL 'java.time.LocalDateTime', but it was NULL."
                        }
                    val _tmpStartDate: LocalDateTime
                    val _tmp_2: String?
                    if (_stmt.isNull(_columnIndexOfStartDate)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getText(_columnIndexOfStartDate)
                    }
                    _tmpStartDate =
                        checkNotNull(converters.parseDateTime(_tmp_2)) {
                            "Expected NON-NULL 'java.time.LocalDateTime', but it was NULL."
                        }
                    val _tmpClickUrl: String
                    _tmpClickUrl = _stmt.getText(_columnIndexOfClickUrl)
                    val _tmpBrandDomain: String
                    _tmpBrandDomain = _stmt.getText(_columnIndexOfBrandDomain)
                    val _tmpDescription: String
                    _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    val _tmpValidCountriesCodes: Set<String>
                    val _tmp_3: String
                    _tmp_3 = _stmt.getText(_columnIndexOfValidCountriesCodes)
                    _tmpValidCountriesCodes = converters.splitToSet(_tmp_3)
                    _item =
                        CouponEntity(_tmpId,_tmpIsHomepageCoupon,_tmpCode,_tmpEndDate,_tmpStartDate,_tmpClickUrl,_tmpBrandDomain,_tmpDescription,_tmpValidCountriesCodes)
                    _result.add(_item)
                }
                return@performSuspending _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Fills the given map in place, storing the matching interaction row for each brand-domain key
     * and leaving null where none exists. An empty map returns at once, without a query.
     */
    private fun SQLiteConnection.loadInteractions(_map: ArrayMap<String, CouponInteractionEntity?>) {
        val _mapKeySet: Set<String> = _map.keys
        if (_mapKeySet.isEmpty()) {
            return
        }
        // Fetch in batches to stay below SQLite's bind-parameter limit
        if (_map.size > 999) {
            // The helper splits the map into sub-maps of at most 999 keys and calls back here for
            // each one. It then copies the results into _map, so each recursive call takes the
            // single-query path below.
            recursiveFetchArrayMap(_map, false) { _tmpMap ->
                loadInteractions(_tmpMap)
            }
            return
        }
        val _stringBuilder: StringBuilder = StringBuilder()
        // Only the two columns needed for CouponInteractionEntity are selected, which is why their
        // indexes further down can be fixed at 0 and 1.
        _stringBuilder.append("SELECT `brand_domain`,`last_use_time` FROM `coupon_interaction` WHERE `brand_domain` IN (")
        val _inputSize: Int = _mapKeySet.size
        // Adds one placeholder per key: with keys a.com and b.com the clause becomes IN (?,?),
        // bound as parameters 1 and 2 in key-set order.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _stmt: SQLiteStatement = prepare(_sql)
        var _argIndex: Int = 1
        for (_item: String in _mapKeySet) {
            _stmt.bindText(_argIndex, _item)
            _argIndex++
        }
        try {
            val _itemKeyIndex: Int = getColumnIndex(_stmt, "brand_domain")
            // If the key column is not in the result, the map is left as it was, with every value
            // still null.
            if (_itemKeyIndex == -1) {
                return
            }
            val _columnIndexOfBrandDomain: Int = 0
            val _columnIndexOfLastUseTime: Int = 1
            while (_stmt.step()) {
                val _tmpKey: String
                _tmpKey = _stmt.getText(_itemKeyIndex)
                // Rows whose domain is not a key are skipped. When several rows share a domain,
                // put keeps the last one stepped.
                if (_tmpKey in _map) {
                    val _tmpRelation: CouponInteractionEntity
                    val _tmpBrandDomain: String
                    _tmpBrandDomain = _stmt.getText(_columnIndexOfBrandDomain)
                    val _tmpLastUseTime: LocalDateTime?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfLastUseTime)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfLastUseTime)
                    }
                    // last_use_time may be NULL, and the interaction then carries whatever
                    // parseDateTime returns for null.
                    _tmpLastUseTime = converters.parseDateTime(_tmp)
                    _tmpRelation = CouponInteractionEntity(_tmpBrandDomain,_tmpLastUseTime)
                    _map.put(_tmpKey, _tmpRelation)
                }
            }
        } finally {
            // Closing in finally means neither an exception during reading nor the early return
            // above leaves the statement open.
            _stmt.close()
        }
    }

    public companion object {
        /**
         * The empty list tells Room that no converter instances need to be supplied from outside,
         * since Converters is created directly in the field above.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
