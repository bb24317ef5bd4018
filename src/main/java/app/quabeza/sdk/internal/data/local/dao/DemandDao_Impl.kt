/*
 * Implements DemandDao on Room's connection API: it prepares each SQL statement, binds arguments
 * by position and reads rows by column index. Writes go through two insert adapters that issue
 * INSERT OR REPLACE. Nullable fields are bound as SQL NULL, and Converters turns LocalDateTime
 * values into text. getActiveForDomain runs its filter query in a read-only transaction and
 * collects the matching root domains. It then loads their interaction rows with a second IN query
 * and pairs each demand with the interaction found for its exact key, or null. upsertLastUseTime
 * runs the interface's default body inside a transaction.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.collection.ArrayMap
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.quabeza.sdk.internal.data.local.Converters
import app.quabeza.sdk.internal.data.local.model.DemandEntity
import app.quabeza.sdk.internal.data.local.model.DemandInteractionEntity
import app.quabeza.sdk.internal.data.local.model.DemandWithInteractionEntity
import java.time.LocalDateTime

@Suppress("UNCHECKED_CAST", "DEPRECATION")
internal class DemandDao_Impl(
  __db: RoomDatabase,
) : DemandDao {
  private val __db: RoomDatabase

  /**
   * Used by the interaction insert adapter, the update and the reads, so written and parsed time
   * text go through the same format methods.
   */
  private val __converters: Converters = Converters()

  private val __insertAdapterOfDemandEntity: EntityInsertAdapter<DemandEntity>
  private val __insertAdapterOfDemandInteractionEntity: EntityInsertAdapter<DemandInteractionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfDemandEntity = object : EntityInsertAdapter<DemandEntity>() {
      // The column order here fixes the bind positions 1 to 3 used in bind below.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `demand` (`root_domain`,`redirect_url`,`country_code`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DemandEntity) {
        statement.bindText(1, entity.rootDomain)
        statement.bindText(2, entity.redirectUrl)
        // country_code is optional; null is bound as SQL NULL rather than as text.
        val _tmpCountryCode: String? = entity.countryCode
        if (_tmpCountryCode == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCountryCode)
        }
      }
    }
    this.__insertAdapterOfDemandInteractionEntity = object :
        EntityInsertAdapter<DemandInteractionEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `demand_interaction` (`brand_domain`,`last_use_time`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DemandInteractionEntity) {
        statement.bindText(1, entity.brandDomain)
        val _tmp: LocalDateTime? = entity.lastUseTime
        // When the converter returns null, last_use_time gets SQL NULL.
        val _tmp_1: String? = __converters.formatDateTime(_tmp)
        if (_tmp_1 == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmp_1)
        }
      }
    }
  }

  public override fun countDemands(): Int {
    val _sql: String = "SELECT COUNT(*) FROM demand"
    // Read-only and outside a transaction. Because the method is not suspending, it blocks the
    // calling thread.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row even on an empty table, so an empty table gives 0 through that
        // row.
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertDemands(items: List<DemandEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDemandEntity.insert(_connection, items)
  }

  public override suspend fun insertInteraction(demandInteraction: DemandInteractionEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDemandInteractionEntity.insert(_connection, demandInteraction)
  }

  /**
   * Read-only but inside a transaction, so the filter query and the interaction lookup in
   * queryActiveDemands see the same data.
   */
  public override suspend fun getActiveForDomain(domain: String, minUseInterval: Long):
      List<DemandWithInteractionEntity> = performSuspending(__db, true, true) { _connection
      ->
    val _sql: String = """
        |
        |        SELECT * 
        |        FROM demand 
        |        WHERE root_domain = ? COLLATE NOCASE
        |          AND NOT EXISTS (
        |              SELECT 1 
        |              FROM demand_interaction 
        |              WHERE LOWER(demand_interaction.brand_domain) = LOWER(demand.root_domain) 
        |                AND (
        |                    last_use_time IS NULL 
        |                    OR (strftime('%s', 'now') - strftime('%s', last_use_time)) < ?
        |                )
        |          )
        |    
        """.trimMargin()
    _connection.queryActiveDemands(_sql, domain, minUseInterval)
  }

  /**
   * Read-only with no transaction, since a single statement gives the answer.
   */
  public override suspend fun hasActiveDemand(domain: String, minUseInterval: Long): Boolean =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = """
        |
        |        SELECT EXISTS(
        |            SELECT 1 FROM demand 
        |            WHERE root_domain = ? COLLATE NOCASE
        |              AND NOT EXISTS (
        |                  SELECT 1 
        |                  FROM demand_interaction 
        |                  WHERE LOWER(demand_interaction.brand_domain) = LOWER(demand.root_domain) 
        |                    AND (
        |                            (last_use_time NOT NULL 
        |                            AND (strftime('%s', 'now') - strftime('%s', last_use_time)) < ?)
        |                    )
        |              )
        |          )
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, domain)
      _argIndex = 2
      _stmt.bindLong(_argIndex, minUseInterval)
      val _result: Boolean
      if (_stmt.step()) {
        // EXISTS gives 1 or 0, so a nonzero value means at least one active demand.
        _result = _stmt.getLong(0).toInt() != 0
      } else {
        _result = false
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun updateLastUseTime(domain: String, time: LocalDateTime): Int =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE demand_interaction SET last_use_time=? WHERE LOWER(brand_domain) = LOWER(?)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Uses the same converter as the insert adapter, so updated and inserted rows share one text
      // format.
      val _tmp: String? = __converters.formatDateTime(time)
      if (_tmp == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmp)
      }
      _argIndex = 2
      _stmt.bindText(_argIndex, domain)
      _stmt.step()
      // Counts the rows the UPDATE changed. A result of 0 means no interaction exists for the
      // domain in any casing, and upsertLastUseTime then inserts one.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun upsertLastUseTime(domain: String, time: LocalDateTime): Unit {
    // Wraps the default body so the update and the possible insert commit or roll back together.
    performInTransactionSuspending(__db) {
      // Calls the interface's default implementation; calling this override instead would recurse.
      super@DemandDao_Impl.upsertLastUseTime(domain, time)
    }
  }

  /**
   * Reads the result twice. The first pass stores each root_domain as a map key with a null value;
   * after the interactions are loaded, the second pass builds the entities. Duplicate root domains
   * share one map entry.
   */
  private fun SQLiteConnection.queryActiveDemands(
    _sql: String,
    domain: String,
    minUseInterval: Long,
  ): List<DemandWithInteractionEntity> {
    val _stmt: SQLiteStatement = prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, domain)
      _argIndex = 2
      _stmt.bindLong(_argIndex, minUseInterval)
      // Throws if a column is missing from the result, instead of reading a wrong index.
      val _cursorIndexOfRootDomain: Int = getColumnIndexOrThrow(_stmt, "root_domain")
      val _cursorIndexOfRedirectUrl: Int = getColumnIndexOrThrow(_stmt, "redirect_url")
      val _cursorIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "country_code")
      val _map: ArrayMap<String, DemandInteractionEntity?> = ArrayMap()
      while (_stmt.step()) {
        val _key: String = _stmt.getText(_cursorIndexOfRootDomain)
        _map.put(_key, null)
      }
      // Rewinds the statement so the same rows can be stepped again; the bound arguments stay in
      // place.
      _stmt.reset()
      // Fills the map values in place with interaction rows.
      loadInteractions(this, _map)
      val _result: MutableList<DemandWithInteractionEntity> =
          mutableListOf<DemandWithInteractionEntity>()
      while (_stmt.step()) {
        val _tmpRootDomain: String = _stmt.getText(_cursorIndexOfRootDomain)
        val _tmpRedirectUrl: String = _stmt.getText(_cursorIndexOfRedirectUrl)
        val _tmpCountryCode: String?
        if (_stmt.isNull(_cursorIndexOfCountryCode)) {
          _tmpCountryCode = null
        } else {
          _tmpCountryCode = _stmt.getText(_cursorIndexOfCountryCode)
        }
        val _item_1: DemandEntity = DemandEntity(_tmpRootDomain,_tmpRedirectUrl,_tmpCountryCode)
        val _tmpKey: String = _stmt.getText(_cursorIndexOfRootDomain)
        // Null when no interaction row has exactly this key. The outer query already dropped
        // demands with a recent or timeless interaction, so any interaction found here is at least
        // minUseInterval seconds old.
        val _item: DemandInteractionEntity? = _map.get(_tmpKey)
        _result.add(DemandWithInteractionEntity(_item_1,_item))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Looks up interaction rows whose brand_domain exactly equals a key of output. This match is
   * case-sensitive, unlike the LOWER matching in the filter query. Each row is stored under its
   * key, and keys without a row stay mapped to null.
   */
  private fun loadInteractions(
    connection: SQLiteConnection,
    output: ArrayMap<String, DemandInteractionEntity?>,
  ) {
    if (output.isEmpty()) {
      return
    }
    // Fetch in chunks to stay within SQLite's bound-parameter limit
    if (output.size > 999) {
      // Above 999 keys, the map is split into chunks of at most 999 keys. This same method loads
      // each chunk, and the results are written back into output.
      recursiveFetchArrayMap(output, false) { tmpMap ->
          loadInteractions(connection, tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `brand_domain`,`last_use_time` FROM `demand_interaction` WHERE `brand_domain` IN (")
    // Appends one placeholder per key. For keys a.com and b.com, the statement ends in IN (?,?)
    // and binds them at positions 1 and 2.
    appendPlaceholders(_stringBuilder, output.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: String in output.keys) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "brand_domain")
      if (_itemKeyIndex == -1) {
        // Without a brand_domain column nothing can be matched, so all values stay null.
        return
      }
      // These fixed positions follow the order of the SELECT list above.
      val _cursorIndexOfBrandDomain: Int = 0
      val _cursorIndexOfLastUseTime: Int = 1
      while (_stmt.step()) {
        val _tmpKey: String = _stmt.getText(_itemKeyIndex)
        // Only keys requested by this call are stored.
        if (_tmpKey in output) {
          val _item_1: DemandInteractionEntity
          val _tmpBrandDomain: String
          _tmpBrandDomain = _stmt.getText(_cursorIndexOfBrandDomain)
          val _tmpLastUseTime: LocalDateTime?
          val _tmp: String?
          if (_stmt.isNull(_cursorIndexOfLastUseTime)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_cursorIndexOfLastUseTime)
          }
          // Turns the stored text back into a LocalDateTime with the same Converters used for
          // writing.
          _tmpLastUseTime = __converters.parseDateTime(_tmp)
          _item_1 = DemandInteractionEntity(_tmpBrandDomain,_tmpLastUseTime)
          output.put(_tmpKey, _item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  companion object {
    /**
     * Returns an empty list; this class creates its own Converters instead of receiving one.
     */
    public fun getRequiredConverters(): List<kotlin.reflect.KClass<*>> = emptyList()
  }
}
