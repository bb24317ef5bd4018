/*
 * Implements ConfigDao for a `config` table, mapping each ConfigEntity field to one column and
 * back. Writes go through the insert adapter, which binds plain fields directly and turns the
 * nested config objects and the domain list into text through their converter objects. getConfig
 * runs the same mapping in reverse. Each operation borrows a connection through performSuspending,
 * and update wraps the ConfigDao default implementation in a single transaction. The column list,
 * the bind indexes and the constructor argument order in getConfig must stay aligned, or values
 * land in the wrong fields.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import app.quabeza.sdk.internal.data.local.AnalyticsConfig
import app.quabeza.sdk.internal.data.local.ApiConfig
import app.quabeza.sdk.internal.data.local.ErrorsConfig
import app.quabeza.sdk.internal.data.local.FeatureConfig
import app.quabeza.sdk.internal.data.local.model.AnalyticsConfigConverters
import app.quabeza.sdk.internal.data.local.model.ApiConfigConverter
import app.quabeza.sdk.internal.data.local.model.ConfigEntity
import app.quabeza.sdk.internal.data.local.model.ErrorsConfigConverters
import app.quabeza.sdk.internal.data.local.model.FeatureConfigConverters
import app.quabeza.sdk.internal.data.local.model.StringListJsonConverter

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
internal class ConfigDao_Impl(
    __db: RoomDatabase
) : ConfigDao {
    /**
     * Database passed to the constructor; every method gets its connection from it through
     * performSuspending.
     */
    private val __db: RoomDatabase

    /**
     * Built once in init and reused by every insert call; it holds both the SQL text and the
     * field-to-parameter mapping.
     */
    private val __insertAdapterOfConfigEntity: EntityInsertAdapter<ConfigEntity>
    init {
        this.__db = __db
        // INSERT OR FAIL follows the declared FAIL conflict rule: a row that clashes on a unique
        // key makes the insert throw.
        this.__insertAdapterOfConfigEntity = object : EntityInsertAdapter<ConfigEntity>() {
            // Lists twelve columns in the same order as the twelve bind indexes below, so adding a
            // field means extending the column list, the placeholders and bind together.
            protected override fun createQuery(): String =
                "INSERT OR FAIL INTO `config` (`id`,`data_refresh_period_millis`,`data_refresh_jitter`,`config_refresh_jitter`,`analytics_url_path`,`privacy_policy_url`,`overrides`,`api_config`,`analytics_config`,`commerce_excluded_domains`,`errors_config`,`feature_config`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

            // Parameters are 1-based. Plain fields are bound directly. When a nullable field or a
            // converter result is null, the column gets SQL NULL instead of text.
            protected override fun bind(statement: SQLiteStatement, entity: ConfigEntity) {
                // The entity's campaignId is stored in the id column, and getConfig reads it back
                // from there.
                statement.bindText(1, entity.campaignId)
                statement.bindLong(2, entity.dataRefreshPeriodMillis)
                // dataRefreshDelayMillis and configRefreshDelayMillis are stored in
                // data_refresh_jitter and config_refresh_jitter, and getConfig reads them back
                // from the same names.
                statement.bindLong(3, entity.dataRefreshDelayMillis)
                statement.bindLong(4, entity.configRefreshDelayMillis)
                statement.bindText(5, entity.analyticsUrlPath)
                val _tmpPrivacyPolicyUrl: String? = entity.privacyPolicyUrl
                if (_tmpPrivacyPolicyUrl == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpPrivacyPolicyUrl)
                }
                statement.bindText(7, entity.overrides)
                val _tmp: String? = ApiConfigConverter.encode(entity.apiConfig)
                if (_tmp == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmp)
                }
                val _tmp_1: String? = AnalyticsConfigConverters.encode(entity.analyticsConfig)
                if (_tmp_1 == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindText(9, _tmp_1)
                }
                // The domain list is stored as one text value produced by StringListJsonConverter
                // and is turned back into a list by its decode in getConfig.
                val _tmp_2: String? = StringListJsonConverter.encode(entity.commerceExcludedDomains)
                if (_tmp_2 == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindText(10, _tmp_2)
                }
                val _tmp_3: String? = ErrorsConfigConverters.encode(entity.errorsConfig)
                if (_tmp_3 == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, _tmp_3)
                }
                val _tmp_4: String? = FeatureConfigConverters.encode(entity.featureConfig)
                if (_tmp_4 == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmp_4)
                }
            }
        }
    }

    /**
     * Opens a writable connection inside a transaction, then hands the entity to the adapter,
     * which prepares, binds and executes the statement.
     */
    public override suspend fun insert(config: ConfigEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfConfigEntity.insert(_connection, config)
    }

    /**
     * Runs the ConfigDao default update inside one transaction, so the database calls it makes
     * commit together, or roll back together if one of them throws.
     */
    public override suspend fun update(config: ConfigEntity): Unit = performInTransactionSuspending(__db) {
        super@ConfigDao_Impl.update(config)
    }

    /**
     * Reads on a read-only connection with no transaction. LIMIT 1 with no ORDER BY returns
     * whichever row SQLite yields first, and an empty table gives null.
     */
    public override suspend fun getConfig(): ConfigEntity? {
        val _sql: String = "SELECT * FROM config LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Indexes are looked up by name, so the physical column order in the table doesn't
                // matter. A missing column throws before any row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfDataRefreshPeriodMillis: Int =
                    getColumnIndexOrThrow(_stmt, "data_refresh_period_millis")
                val _columnIndexOfDataRefreshDelayMillis: Int =
                    getColumnIndexOrThrow(_stmt, "data_refresh_jitter")
                val _columnIndexOfConfigRefreshDelayMillis: Int =
                    getColumnIndexOrThrow(_stmt, "config_refresh_jitter")
                val _columnIndexOfAnalyticsUrlPath: Int =
                    getColumnIndexOrThrow(_stmt, "analytics_url_path")
                val _columnIndexOfPrivacyPolicyUrl: Int =
                    getColumnIndexOrThrow(_stmt, "privacy_policy_url")
                val _columnIndexOfOverrides: Int = getColumnIndexOrThrow(_stmt, "overrides")
                val _columnIndexOfApiConfig: Int = getColumnIndexOrThrow(_stmt, "api_config")
                val _columnIndexOfAnalyticsConfig: Int =
                    getColumnIndexOrThrow(_stmt, "analytics_config")
                val _columnIndexOfCommerceExcludedDomains: Int =
                    getColumnIndexOrThrow(_stmt, "commerce_excluded_domains")
                val _columnIndexOfErrorsConfig: Int = getColumnIndexOrThrow(_stmt, "errors_config")
                val _columnIndexOfFeatureConfig: Int = getColumnIndexOrThrow(_stmt, "feature_config")
                val _result: ConfigEntity?
                if (_stmt.step()) {
                    val _tmpCampaignId: String
                    // id, analytics_url_path and overrides are read without a NULL check, which
                    // matches their non-null fields in the entity.
                    _tmpCampaignId = _stmt.getText(_columnIndexOfId)
                    val _tmpDataRefreshPeriodMillis: Long
                    _tmpDataRefreshPeriodMillis = _stmt.getLong(_columnIndexOfDataRefreshPeriodMillis)
                    val _tmpDataRefreshDelayMillis: Long
                    _tmpDataRefreshDelayMillis = _stmt.getLong(_columnIndexOfDataRefreshDelayMillis)
                    val _tmpConfigRefreshDelayMillis: Long
                    _tmpConfigRefreshDelayMillis =
                        _stmt.getLong(_columnIndexOfConfigRefreshDelayMillis)
                    val _tmpAnalyticsUrlPath: String
                    _tmpAnalyticsUrlPath = _stmt.getText(_columnIndexOfAnalyticsUrlPath)
                    val _tmpPrivacyPolicyUrl: String?
                    if (_stmt.isNull(_columnIndexOfPrivacyPolicyUrl)) {
                        _tmpPrivacyPolicyUrl = null
                    } else {
                        _tmpPrivacyPolicyUrl = _stmt.getText(_columnIndexOfPrivacyPolicyUrl)
                    }
                    val _tmpOverrides: String
                    _tmpOverrides = _stmt.getText(_columnIndexOfOverrides)
                    val _tmpApiConfig: String?
                    if (_stmt.isNull(_columnIndexOfApiConfig)) {
                        _tmpApiConfig = null
                    } else {
                        _tmpApiConfig = _stmt.getText(_columnIndexOfApiConfig)
                    }
                    val _tmp: ApiConfig?
                    _tmp = ApiConfigConverter.decode(_tmpApiConfig)
                    val _tmpAnalyticsConfig: String?
                    if (_stmt.isNull(_columnIndexOfAnalyticsConfig)) {
                        _tmpAnalyticsConfig = null
                    } else {
                        _tmpAnalyticsConfig = _stmt.getText(_columnIndexOfAnalyticsConfig)
                    }
                    val _tmp_1: AnalyticsConfig?
                    _tmp_1 = AnalyticsConfigConverters.decode(_tmpAnalyticsConfig)
                    val _tmpCommerceExcludedDomains: String?
                    if (_stmt.isNull(_columnIndexOfCommerceExcludedDomains)) {
                        _tmpCommerceExcludedDomains = null
                    } else {
                        _tmpCommerceExcludedDomains = _stmt.getText(_columnIndexOfCommerceExcludedDomains)
                    }
                    // A NULL column decodes to null, which the nullable field keeps.
                    val _tmp_2: List<String>?
                    _tmp_2 = StringListJsonConverter.decode(_tmpCommerceExcludedDomains)
                    val _tmpErrorsConfig: String?
                    if (_stmt.isNull(_columnIndexOfErrorsConfig)) {
                        _tmpErrorsConfig = null
                    } else {
                        _tmpErrorsConfig = _stmt.getText(_columnIndexOfErrorsConfig)
                    }
                    val _tmp_3: ErrorsConfig?
                    _tmp_3 = ErrorsConfigConverters.decode(_tmpErrorsConfig)
                    val _tmpFeatureConfig: String?
                    if (_stmt.isNull(_columnIndexOfFeatureConfig)) {
                        _tmpFeatureConfig = null
                    } else {
                        _tmpFeatureConfig = _stmt.getText(_columnIndexOfFeatureConfig)
                    }
                    val _tmp_4: FeatureConfig?
                    _tmp_4 = FeatureConfigConverters.decode(_tmpFeatureConfig)
                    // Arguments follow the entity's constructor order, the same order the insert
                    // adapter uses for its columns.
                    _result = ConfigEntity(_tmpCampaignId,_tmpDataRefreshPeriodMillis,_tmpDataRefreshDelayMillis,_tmpConfigRefreshDelayMillis,_tmpAnalyticsUrlPath,_tmpPrivacyPolicyUrl,_tmpOverrides,_tmp,_tmp_1,_tmp_2,_tmp_3,_tmp_4)
                } else {
                    _result = null
                }
                return@performSuspending _result
            } finally {
                // Closing in finally releases the statement even when a column lookup or a
                // conversion throws.
                _stmt.close()
            }
        }
    }

    /**
     * Removes every row in a writable transaction. On an empty table it completes normally and
     * changes nothing.
     */
    public override suspend fun deleteAll() {
        val _sql: String = "DELETE FROM config"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // A DELETE returns no rows, so a single step runs it to completion.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * The empty list tells Room that no converter instances have to be supplied to this class
         * from outside.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
