/*
 * Supplies the Room runtime with what it needs to open the database at schema version 16: a
 * delegate that creates, drops and checks the tables, an invalidation tracker over the same
 * tables, a clear routine, the converter needs of each DAO and the DAO instances. Room uses the
 * delegate to build the tables on a fresh database and to check them after a migration, comparing
 * each live table with its expected column layout. onOpen then starts the invalidation tracker so
 * DAO queries can observe writes. The same eight table names appear in createAllTables,
 * dropAllTables, createInvalidationTracker and clearAllTables, and all four lists must change
 * together when a table is added or renamed.
 */
package app.quabeza.sdk.internal.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.quabeza.sdk.internal.data.local.dao.AnalyticsDao
import app.quabeza.sdk.internal.data.local.dao.AnalyticsDao_Impl
import app.quabeza.sdk.internal.data.local.dao.ConfigDao
import app.quabeza.sdk.internal.data.local.dao.ConfigDao_Impl
import app.quabeza.sdk.internal.data.local.dao.CouponDao
import app.quabeza.sdk.internal.data.local.dao.CouponDao_Impl
import app.quabeza.sdk.internal.data.local.dao.DemandDao
import app.quabeza.sdk.internal.data.local.dao.DemandDao_Impl
import app.quabeza.sdk.internal.data.local.dao.ErrorEventDao
import app.quabeza.sdk.internal.data.local.dao.ErrorEventDao_Impl
import app.quabeza.sdk.internal.data.local.dao.ProductInfoDao
import app.quabeza.sdk.internal.data.local.dao.ProductInfoDao_Impl
import kotlin.reflect.KClass

/**
 * Binds the QuabezaDatabase schema to SQLite. It creates, validates, clears and tracks eight
 * tables and hands out one DAO of each kind.
 */
@Suppress("ktlint:standard:class-signature")
internal class QuabezaDatabase_Impl :
    QuabezaDatabase() {
    /**
     * Each DAO is built on first use of its property below and then reused, so the database hands
     * out one instance per DAO type; every implementation receives this database to run its
     * queries on.
     */
    private val _couponDao: Lazy<CouponDao> = lazy {
        CouponDao_Impl(this)
    }
    private val _demandDao: Lazy<DemandDao> = lazy {
        DemandDao_Impl(this)
    }
    private val _configDao: Lazy<ConfigDao> = lazy {
        ConfigDao_Impl(this)
    }
    private val _analyticsDao: Lazy<AnalyticsDao> = lazy {
        AnalyticsDao_Impl(this)
    }
    private val _errorEventDao: Lazy<ErrorEventDao> = lazy {
        ErrorEventDao_Impl(this)
    }
    private val _productInfoDao: Lazy<ProductInfoDao> = lazy {
        ProductInfoDao_Impl(this)
    }

    /**
     * Room calls this when opening the database to get the object that creates, drops and
     * validates the schema.
     */
    override fun createOpenDelegate(): RoomOpenDelegate {
        // 16 is the schema version; the first hash is the identity hash that createAllTables
        // writes into room_master_table, and Room compares the stored hash with it on open to
        // decide whether the file already matches this schema. The second hash is accepted as a
        // legacy form of the same identity.
        val _openDelegate: RoomOpenDelegate =
            object : RoomOpenDelegate(16, "5b582549cf2bf0c4eb0e7f7e67594cba", "54640d7db614ba900b63250c33d896dc") {
                // Every statement uses IF NOT EXISTS, so running it over existing tables changes
                // nothing; column types and NOT NULL flags here must match the expectations in
                // onValidateSchema exactly, or validation fails.
                override fun createAllTables(connection: SQLiteConnection) {
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `coupon` (`id` TEXT NOT NULL, `is_homepage` INTEGER NOT NULL, `code` TEXT NOT NULL, `end_date` TEXT NOT NULL, `start_date` TEXT NOT NULL, `click_url` TEXT NOT NULL, `brand_domain` TEXT NOT NULL, `description` TEXT NOT NULL, `valid_countries` TEXT NOT NULL, PRIMARY KEY(`id`))")
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `demand` (`root_domain` TEXT NOT NULL, `redirect_url` TEXT NOT NULL, `country_code` TEXT, PRIMARY KEY(`root_domain`))")
                    // demand_interaction and coupon_interaction share one layout keyed by
                    // brand_domain, so each brand has at most one row per table, and last_use_time
                    // may be NULL.
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `demand_interaction` (`brand_domain` TEXT NOT NULL, `last_use_time` TEXT, PRIMARY KEY(`brand_domain`))")
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `coupon_interaction` (`brand_domain` TEXT NOT NULL, `last_use_time` TEXT, PRIMARY KEY(`brand_domain`))")
                    // Six columns are NOT NULL and six may hold NULL; a row with NULL in id, the
                    // three numeric columns, analytics_url_path or overrides is rejected by
                    // SQLite.
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `config` (`id` TEXT NOT NULL, `data_refresh_period_millis` INTEGER NOT NULL, `data_refresh_jitter` INTEGER NOT NULL, `config_refresh_jitter` INTEGER NOT NULL, `analytics_url_path` TEXT NOT NULL, `privacy_policy_url` TEXT, `overrides` TEXT NOT NULL, `api_config` TEXT, `analytics_config` TEXT, `commerce_excluded_domains` TEXT, `errors_config` TEXT, `feature_config` TEXT, PRIMARY KEY(`id`))")
                    // analytics and error_events have the same shape: a text id as key, an integer
                    // insert_ts and one text payload column.
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `analytics` (`id` TEXT NOT NULL, `insert_ts` INTEGER NOT NULL, `event` TEXT NOT NULL, PRIMARY KEY(`id`))")
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `error_events` (`id` TEXT NOT NULL, `insert_ts` INTEGER NOT NULL, `error_event` TEXT NOT NULL, PRIMARY KEY(`id`))")
                    // Keyed by url, so the table holds at most one row per url.
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `product_info` (`url` TEXT NOT NULL, `page_type` TEXT NOT NULL, `product_info` TEXT, `inserted_at` TEXT NOT NULL, PRIMARY KEY(`url`))")
                    // room_master_table keeps a single row with id 42 holding the identity hash;
                    // INSERT OR REPLACE overwrites that row rather than adding a second, so
                    // running this again still leaves exactly one hash.
                    connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                    connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b582549cf2bf0c4eb0e7f7e67594cba')")
                }

                // Drops the eight data tables but not room_master_table; the list must stay in
                // step with createAllTables so a rebuild leaves no stale table behind.
                override fun dropAllTables(connection: SQLiteConnection) {
                    connection.execSQL("DROP TABLE IF EXISTS `coupon`")
                    connection.execSQL("DROP TABLE IF EXISTS `demand`")
                    connection.execSQL("DROP TABLE IF EXISTS `demand_interaction`")
                    connection.execSQL("DROP TABLE IF EXISTS `coupon_interaction`")
                    connection.execSQL("DROP TABLE IF EXISTS `config`")
                    connection.execSQL("DROP TABLE IF EXISTS `analytics`")
                    connection.execSQL("DROP TABLE IF EXISTS `error_events`")
                    connection.execSQL("DROP TABLE IF EXISTS `product_info`")
                }

                // No work after creation; all setup happens in createAllTables.
                override fun onCreate(connection: SQLiteConnection) {
                }

                // Starts change tracking on the opened connection so the tracker from
                // createInvalidationTracker can record writes to the eight tables and notify
                // observing queries; without this call such observers would not learn of changes.
                override fun onOpen(connection: SQLiteConnection) {
                    internalInitInvalidationTracker(connection)
                }

                // Removes FTS sync triggers before migration statements run so they cannot act on
                // tables being altered; the invalidation tracker lists no FTS shadow tables for
                // this schema.
                override fun onPreMigrate(connection: SQLiteConnection) {
                    dropFtsSyncTriggers(connection)
                }

                override fun onPostMigrate(connection: SQLiteConnection) {
                }

                // Checks each table in turn against its expected layout and returns on the first
                // mismatch, so a fault in coupon hides any fault in later tables. The message
                // names the table and its entity class and prints both the expected and the found
                // description, which is the text to compare when a migration leaves a table wrong.
                override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
                    val _columnsCoupon: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    // Column arguments are name, type, NOT NULL flag, position in the primary key,
                    // default value and origin; for example id is TEXT, NOT NULL and key position
                    // 1, while is_homepage is INTEGER, NOT NULL and position 0, meaning not part
                    // of the key.
                    _columnsCoupon.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCoupon.put("is_homepage", TableInfo.Column("is_homepage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCoupon.put("code", TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCoupon.put("end_date", TableInfo.Column("end_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCoupon.put("start_date", TableInfo.Column("start_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCoupon.put("click_url", TableInfo.Column("click_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCoupon.put("brand_domain", TableInfo.Column("brand_domain", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCoupon.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCoupon.put("valid_countries", TableInfo.Column("valid_countries", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // The empty foreign-key and index sets state that coupon declares neither;
                    // they take part in the equality check like the columns do.
                    val _foreignKeysCoupon: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesCoupon: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoCoupon: TableInfo = TableInfo("coupon", _columnsCoupon, _foreignKeysCoupon, _indicesCoupon)
                    // read loads the live layout of the table from the connection; equality then
                    // needs the same column names, types, nullability, key positions, foreign keys
                    // and indices.
                    val _existingCoupon: TableInfo = read(connection, "coupon")
                    if (!_infoCoupon.equals(_existingCoupon)) {
                        return ValidationResult(false, "coupon(app.quabeza.sdk.internal.data.local.model.CouponEntity).\n" +
                            " Expected:\n" + _infoCoupon + "\n" +
                            " Found:\n" + _existingCoupon)
                    }
                    val _columnsDemand: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    _columnsDemand.put("root_domain", TableInfo.Column("root_domain", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDemand.put("redirect_url", TableInfo.Column("redirect_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // false marks country_code as nullable, matching the CREATE statement where it
                    // lacks NOT NULL; changing either side alone makes this check fail.
                    _columnsDemand.put("country_code", TableInfo.Column("country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysDemand: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesDemand: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoDemand: TableInfo = TableInfo("demand", _columnsDemand, _foreignKeysDemand, _indicesDemand)
                    val _existingDemand: TableInfo = read(connection, "demand")
                    if (!_infoDemand.equals(_existingDemand)) {
                        return ValidationResult(false, "demand(app.quabeza.sdk.internal.data.local.model.DemandEntity).\n" +
                            " Expected:\n" + _infoDemand + "\n" +
                            " Found:\n" + _existingDemand)
                    }
                    val _columnsDemandInteraction: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    _columnsDemandInteraction.put("brand_domain", TableInfo.Column("brand_domain", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDemandInteraction.put("last_use_time", TableInfo.Column("last_use_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysDemandInteraction: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesDemandInteraction: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoDemandInteraction: TableInfo = TableInfo("demand_interaction", _columnsDemandInteraction, _foreignKeysDemandInteraction, _indicesDemandInteraction)
                    val _existingDemandInteraction: TableInfo = read(connection, "demand_interaction")
                    if (!_infoDemandInteraction.equals(_existingDemandInteraction)) {
                        return ValidationResult(false, "demand_interaction(app.quabeza.sdk.internal.data.local.model.DemandInteractionEntity).\n" +
                            " Expected:\n" + _infoDemandInteraction + "\n" +
                            " Found:\n" + _existingDemandInteraction)
                    }
                    val _columnsCouponInteraction: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    _columnsCouponInteraction.put("brand_domain", TableInfo.Column("brand_domain", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCouponInteraction.put("last_use_time", TableInfo.Column("last_use_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysCouponInteraction: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesCouponInteraction: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoCouponInteraction: TableInfo = TableInfo("coupon_interaction", _columnsCouponInteraction, _foreignKeysCouponInteraction, _indicesCouponInteraction)
                    val _existingCouponInteraction: TableInfo = read(connection, "coupon_interaction")
                    if (!_infoCouponInteraction.equals(_existingCouponInteraction)) {
                        return ValidationResult(false, "coupon_interaction(app.quabeza.sdk.internal.data.local.model.CouponInteractionEntity).\n" +
                            " Expected:\n" + _infoCouponInteraction + "\n" +
                            " Found:\n" + _existingCouponInteraction)
                    }
                    val _columnsConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    _columnsConfig.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsConfig.put("data_refresh_period_millis", TableInfo.Column("data_refresh_period_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsConfig.put("data_refresh_jitter", TableInfo.Column("data_refresh_jitter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsConfig.put("config_refresh_jitter", TableInfo.Column("config_refresh_jitter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsConfig.put("analytics_url_path", TableInfo.Column("analytics_url_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsConfig.put("privacy_policy_url", TableInfo.Column("privacy_policy_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsConfig.put("overrides", TableInfo.Column("overrides", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsConfig.put("api_config", TableInfo.Column("api_config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsConfig.put("analytics_config", TableInfo.Column("analytics_config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsConfig.put("commerce_excluded_domains", TableInfo.Column("commerce_excluded_domains", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsConfig.put("errors_config", TableInfo.Column("errors_config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsConfig.put("feature_config", TableInfo.Column("feature_config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysConfig: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesConfig: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoConfig: TableInfo = TableInfo("config", _columnsConfig, _foreignKeysConfig, _indicesConfig)
                    val _existingConfig: TableInfo = read(connection, "config")
                    if (!_infoConfig.equals(_existingConfig)) {
                        return ValidationResult(false, "config(app.quabeza.sdk.internal.data.local.model.ConfigEntity).\n" +
                            " Expected:\n" + _infoConfig + "\n" +
                            " Found:\n" + _existingConfig)
                    }
                    val _columnsAnalytics: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    _columnsAnalytics.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsAnalytics.put("insert_ts", TableInfo.Column("insert_ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsAnalytics.put("event", TableInfo.Column("event", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysAnalytics: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesAnalytics: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoAnalytics: TableInfo = TableInfo("analytics", _columnsAnalytics, _foreignKeysAnalytics, _indicesAnalytics)
                    val _existingAnalytics: TableInfo = read(connection, "analytics")
                    if (!_infoAnalytics.equals(_existingAnalytics)) {
                        return ValidationResult(false, "analytics(app.quabeza.sdk.internal.analytics.AnalyticsEntity).\n" +
                            " Expected:\n" + _infoAnalytics + "\n" +
                            " Found:\n" + _existingAnalytics)
                    }
                    val _columnsErrorEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    _columnsErrorEvents.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsErrorEvents.put("insert_ts", TableInfo.Column("insert_ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsErrorEvents.put("error_event", TableInfo.Column("error_event", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysErrorEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesErrorEvents: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoErrorEvents: TableInfo = TableInfo("error_events", _columnsErrorEvents, _foreignKeysErrorEvents, _indicesErrorEvents)
                    val _existingErrorEvents: TableInfo = read(connection, "error_events")
                    if (!_infoErrorEvents.equals(_existingErrorEvents)) {
                        return ValidationResult(false, "error_events(app.quabeza.sdk.internal.crashreporter.ErrorEventEntity).\n" +
                            " Expected:\n" + _infoErrorEvents + "\n" +
                            " Found:\n" + _existingErrorEvents)
                    }
                    val _columnsProductInfo: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    _columnsProductInfo.put("url", TableInfo.Column("url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsProductInfo.put("page_type", TableInfo.Column("page_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsProductInfo.put("product_info", TableInfo.Column("product_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsProductInfo.put("inserted_at", TableInfo.Column("inserted_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysProductInfo: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesProductInfo: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoProductInfo: TableInfo = TableInfo("product_info", _columnsProductInfo, _foreignKeysProductInfo, _indicesProductInfo)
                    val _existingProductInfo: TableInfo = read(connection, "product_info")
                    if (!_infoProductInfo.equals(_existingProductInfo)) {
                        return ValidationResult(false, "product_info(app.quabeza.sdk.internal.data.local.model.ProductInfoEntity).\n" +
                            " Expected:\n" + _infoProductInfo + "\n" +
                            " Found:\n" + _existingProductInfo)
                    }
                    // Reached only when all eight tables equal their expected layout.
                    return ValidationResult(true, null)
                }
            }
        return _openDelegate
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // Both maps are empty: no table here has FTS shadow tables and no view is registered, so
        // the tracker watches only the eight tables named below.
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        return InvalidationTracker(
            this,
            _shadowTablesMap,
            _viewTables,
            "coupon",
            "demand",
            "demand_interaction",
            "coupon_interaction",
            "config",
            "analytics",
            "error_events",
            "product_info",
        )
    }

    /**
     * Deletes the rows of all eight tables while keeping the tables and room_master_table, so the
     * identity hash survives and the next open needs no migration. false tells performClear there
     * are no foreign keys to handle, in line with the empty foreign-key sets in onValidateSchema.
     */
    override fun clearAllTables() {
        super.performClear(false, "coupon", "demand", "demand_interaction", "coupon_interaction", "config", "analytics", "error_events", "product_info")
    }

    /**
     * Maps each DAO interface to the converter classes its implementation uses, taken from that
     * implementation's getRequiredConverters, so Room can check that an instance of each required
     * converter is available.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(CouponDao::class, CouponDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(DemandDao::class, DemandDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ConfigDao::class, ConfigDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(AnalyticsDao::class, AnalyticsDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ErrorEventDao::class, ErrorEventDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ProductInfoDao::class, ProductInfoDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * Empty because the schema declares no auto-migration specs.
     */
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    /**
     * No automatic migrations are declared, so an empty list is returned.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Reading the property builds the DAO on first access and returns the same instance
     * afterwards; Kotlin's default lazy is synchronized, so concurrent first reads still create
     * only one.
     */
    override val couponDao: CouponDao get() = _couponDao.value

    override val demandDao: DemandDao get() = _demandDao.value

    override val configDao: ConfigDao get() = _configDao.value

    override val analyticsDao: AnalyticsDao get() = _analyticsDao.value

    override val errorEventDao: ErrorEventDao get() = _errorEventDao.value

    override val productInfoDao: ProductInfoDao get() = _productInfoDao.value
}
