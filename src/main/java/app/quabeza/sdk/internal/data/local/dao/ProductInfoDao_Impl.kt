/*
 * Caches ProductInfo values in the product_info table, looks them up by url, and removes entries
 * by age. On write, ProductInfoConverter turns productInfo into text, and a Converters instance
 * created in init turns cachedAt into text. getByUrl reverses both conversions. deleteOlderThan
 * formats its cutoff with the same formatDateTime, so the comparison is made between text of the
 * same form. Inserts and deletes run in a transaction, and reads run read-only.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.quabeza.sdk.internal.data.local.Converters
import app.quabeza.sdk.internal.data.local.model.ProductInfoConverter
import app.quabeza.sdk.internal.data.local.model.ProductInfoEntity
import app.quabeza.sdk.internal.ui.ProductInfo
import java.time.LocalDateTime
import kotlin.reflect.KClass

@Suppress("ktlint", "formatting", "Unchecked")
internal class ProductInfoDao_Impl(
    __db: RoomDatabase,
) : ProductInfoDao {
    private val database: RoomDatabase

    private val insertAdapter: EntityInsertAdapter<ProductInfoEntity>

    /**
     * Handles date-time conversion for both the insert adapter and the queries; each DAO instance
     * makes its own.
     */
    private val converters: Converters

    init {
        this.database = __db
        this.converters = Converters()
        this.insertAdapter =
            object : EntityInsertAdapter<ProductInfoEntity>() {
                // A row that conflicts with an existing row's key replaces it instead of raising
                // an error, so caching an entry again refreshes it.
                override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `product_info` (`url`,`page_type`,`product_info`,`inserted_at`) VALUES (?,?,?,?)"

                override fun bind(
                    statement: SQLiteStatement,
                    entity: ProductInfoEntity,
                ) {
                    // Bind order follows createQuery: url, page_type, product_info, inserted_at;
                    // the entity's cachedAt fills the inserted_at column.
                    statement.bindText(1, entity.url)
                    statement.bindText(2, entity.pageType)
                    // A null result is stored as SQL NULL, which getByUrl accepts as a null
                    // productInfo.
                    val _tmp: String? = ProductInfoConverter.encode(entity.productInfo)
                    if (_tmp == null) {
                        statement.bindNull(3)
                    } else {
                        statement.bindText(3, _tmp)
                    }
                    // this@ProductInfoDao_Impl reaches the outer class's converters from inside
                    // the anonymous adapter. A null here writes NULL into inserted_at, which
                    // getByUrl later rejects.
                    val _tmp_1: String? = this@ProductInfoDao_Impl.converters.formatDateTime(entity.cachedAt)
                    if (_tmp_1 == null) {
                        statement.bindNull(4)
                    } else {
                        statement.bindText(4, _tmp_1)
                    }
                }
            }
    }

    override suspend fun insert(entity: ProductInfoEntity) {
        performSuspending(
            database,
            false,
            true,
        ) { _connection ->
            insertAdapter.insert(_connection, entity)
        }
    }

    override suspend fun getByUrl(url: String): ProductInfoEntity? {
        val _sql: String = "SELECT * FROM product_info WHERE url = ? LIMIT 1"
        // Read-only and outside a transaction.
        return performSuspending(
            database,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, url)
                // Column positions are resolved by name, so the column order of SELECT * does not
                // matter.
                val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
                val _columnIndexOfPageType: Int = getColumnIndexOrThrow(_stmt, "page_type")
                val _columnIndexOfProductInfo: Int = getColumnIndexOrThrow(_stmt, "product_info")
                val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "inserted_at")
                val _result: ProductInfoEntity?
                if (_stmt.step()) {
                    val _tmpUrl: String
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                    val _tmpPageType: String
                    _tmpPageType = _stmt.getText(_columnIndexOfPageType)
                    val _tmpProductInfo: ProductInfo?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfProductInfo)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfProductInfo)
                    }
                    // productInfo may stay null: a NULL column, or a null from decode, is passed
                    // through to the entity.
                    _tmpProductInfo = ProductInfoConverter.decode(_tmp)
                    val _tmpCachedAt: LocalDateTime?
                    val _tmp_1: String?
                    if (!_stmt.isNull(_columnIndexOfCachedAt)) {
                        _tmp_1 = _stmt.getText(_columnIndexOfCachedAt)
                    } else {
                        _tmp_1 = null
                    }
                    _tmpCachedAt = this@ProductInfoDao_Impl.converters.parseDateTime(_tmp_1)
                    // Unlike productInfo, cachedAt must have a value; a NULL column or a null from
                    // parseDateTime throws IllegalStateException.
                    if (_tmpCachedAt == null) {
                        error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
                    }
                    _result =
                        ProductInfoEntity(
                            url = _tmpUrl,
                            pageType = _tmpPageType,
                            productInfo = _tmpProductInfo,
                            cachedAt = _tmpCachedAt,
                        )
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun deleteOlderThan(time: LocalDateTime) {
        // The < compares stored text, so rows are removed by the sort order of formatDateTime's
        // output: any row whose text sorts before the cutoff's text is deleted.
        val _sql: String = "DELETE FROM product_info WHERE inserted_at < ?"
        performSuspending(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Uses the same converter as the insert adapter, so both sides of the comparison
                // share one text form.
                val _tmp: String? = converters.formatDateTime(time)
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindText(_argIndex, _tmp)
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Returns an empty list: Converters is created in init rather than supplied by the
         * database, and ProductInfoConverter is called directly.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
