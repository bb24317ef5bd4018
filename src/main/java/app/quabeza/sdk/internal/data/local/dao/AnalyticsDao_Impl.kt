/*
 * Room DAO implementation that runs each AnalyticsDao query on a connection from the shared
 * RoomDatabase. Every method prepares an SQLite statement, binds its arguments by 1-based index,
 * steps it and closes it in a finally block, so a failure does not leave the statement open.
 * Events are stored as JSON text through AnalyticsTypeConverter and decoded back when rows are
 * read. deleteAndTrim reuses the interface's default body inside a transaction.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.quabeza.sdk.internal.analytics.AnalyticsEntity
import app.quabeza.sdk.internal.analytics.AnalyticsEvent
import app.quabeza.sdk.internal.analytics.AnalyticsTypeConverter
import kotlin.reflect.KClass

internal class AnalyticsDao_Impl(
  __db: RoomDatabase,
) : AnalyticsDao {
  private val __db: RoomDatabase

  /**
   * Binds id, insert timestamp and event JSON to the three placeholders, in column order;
   * conflicting rows are replaced.
   */
  private val __insertAdapterOfAnalyticsEntity: EntityInsertAdapter<AnalyticsEntity>
    = object : EntityInsertAdapter<AnalyticsEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `analytics` (`id`,`insert_ts`,`event`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: AnalyticsEntity) {
      statement.bindText(1, entity.id)
      statement.bindLong(2, entity.insertTsMillis)
      // If the converter returns null for the event, the column is bound as SQL NULL.
      val _tmp: String? = AnalyticsTypeConverter.toJson(entity.event)
      if (_tmp == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmp)
      }
    }
  }


  init {
    this.__db = __db
  }

  /**
   * The flags passed to performSuspending mark this as a write rather than a read-only call.
   */
  public override suspend fun insert(analytics: AnalyticsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAnalyticsEntity.insert(_connection, analytics)
  }

  /**
   * Same SQL as the interface annotation, with maxLimit bound to the single placeholder; one step
   * runs the delete.
   */
  public override suspend fun trim(maxLimit: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "\n        DELETE FROM analytics\n        WHERE id IN (\n            SELECT id FROM analytics\n            ORDER BY insert_ts ASC, id ASC\n            LIMIT (SELECT MAX(COUNT(*) - ?, 0) FROM analytics)\n        )\n    "
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, maxLimit.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Calls the interface's default body inside one transaction, so deleting by id and trimming
   * commit together or not at all.
   */
  public override suspend fun deleteAndTrim(ids: List<String>, maxLimit: Int): Unit = performInTransactionSuspending(__db) {
    super@AnalyticsDao_Impl.deleteAndTrim(ids, maxLimit)
  }

  /**
   * The IN list is built with one placeholder per id. For example, two ids give "IN (?,?)", bound
   * in list order at indexes 1 and 2.
   */
  public override suspend fun deleteByIds(ids: List<String>): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM analytics WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The flags mark this as a read-only call.
   */
  public override suspend fun loadBatch(limit: Int): List<AnalyticsEntity> {
    val _sql: String = "SELECT * FROM analytics LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column positions are looked up by name once, before the row loop, and throw if a column
        // is missing.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfInsertTs: Int = getColumnIndexOrThrow(_stmt, "insert_ts")
        val _columnIndexOfEvent: Int = getColumnIndexOrThrow(_stmt, "event")
        val _result: MutableList<AnalyticsEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AnalyticsEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpInsertTs: Long
          _tmpInsertTs = _stmt.getLong(_columnIndexOfInsertTs)
          val _tmpEvent: String?
          if (_stmt.isNull(_columnIndexOfEvent)) {
            _tmpEvent = null
          } else {
            _tmpEvent = _stmt.getText(_columnIndexOfEvent)
          }
          // An event that decodes to null throws, so one unreadable row fails the whole batch.
          val _tmpEvent_1: AnalyticsEvent? = AnalyticsTypeConverter.fromJson(_tmpEvent)
          if (_tmpEvent_1 == null) {
            error("Expected NON-NULL 'app.quabeza.sdk.`internal`.analytics.AnalyticsEvent', but it was NULL.")
          }
          _item = AnalyticsEntity(_tmpId,_tmpInsertTs,_tmpEvent_1)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * This DAO declares no required type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
