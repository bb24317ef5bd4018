/*
 * Stores crash-report events in the error_events table and reads, deletes and trims them through
 * one RoomDatabase. Each entity maps to three columns: id, insert_ts and error_event.
 * ErrorEventTypeConverter turns the event payload into text on write and back into an
 * ErrorEventDto on read. Writes run inside a transaction and reads run read-only, and each method
 * opens its own performSuspending block. A caller can fetch the oldest batch, pass its ids to
 * deleteByIds, and call trimToLimit to cap the table size.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.quabeza.sdk.internal.crashreporter.ErrorEventDto
import app.quabeza.sdk.internal.crashreporter.ErrorEventEntity
import app.quabeza.sdk.internal.crashreporter.ErrorEventTypeConverter
import kotlin.reflect.KClass

/**
 * Room implementation of ErrorEventDao. Every query runs through performSuspending, and
 * each prepared statement is closed in a finally block even when reading or binding throws.
 */
@Suppress("ktlint", "formatting", "Unchecked")
internal class ErrorEventDao_Impl(
    __db: RoomDatabase,
) : ErrorEventDao {
    private val database: RoomDatabase

    /**
     * Built once in init and reused by every insert call; it holds both the SQL text and the order
     * in which columns are bound.
     */
    private val insertAdapter: EntityInsertAdapter<ErrorEventEntity>

    init {
        this.database = __db
        this.insertAdapter =
            object : EntityInsertAdapter<ErrorEventEntity>() {
                // OR REPLACE means a row that conflicts with an existing row's key is swapped for
                // the new one, so writing the same event again does not throw.
                override fun createQuery(): String = "INSERT OR REPLACE INTO `error_events` (`id`,`insert_ts`,`error_event`) VALUES (?,?,?)"

                override fun bind(
                    statement: SQLiteStatement,
                    entity: ErrorEventEntity,
                ) {
                    // Bind indexes are 1-based and must follow the column order in createQuery:
                    // id, insert_ts, error_event.
                    statement.bindText(1, entity.id)
                    statement.bindLong(2, entity.insertTsMillis)
                    // A null from the converter is stored as SQL NULL, and getOldestEvents later
                    // refuses to read such a row.
                    val _tmp: String? = ErrorEventTypeConverter.from(entity.errorEvent)
                    if (_tmp == null) {
                        statement.bindNull(3)
                    } else {
                        statement.bindText(3, _tmp)
                    }
                }
            }
    }

    override suspend fun insert(errorEvent: ErrorEventEntity) {
        // The flags are read-only false and in-transaction true, so the insert runs as a write
        // inside a transaction.
        performSuspending(
            database,
            false,
            true,
        ) { _connection ->
            insertAdapter.insert(_connection, errorEvent)
        }
    }

    override suspend fun getOldestEvents(limit: Int): List<ErrorEventEntity> {
        // With limit 10 and 25 stored rows, the 10 smallest insert_ts values come back, oldest
        // first; in SQLite a negative limit means no upper bound.
        val _sql: String = "SELECT * FROM error_events ORDER BY insert_ts ASC LIMIT ?"
        // Read-only and outside a transaction.
        return performSuspending(
            database,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, limit.toLong())
                // Column positions are looked up by name once, before stepping, because SELECT *
                // fixes no order here; a missing column throws.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfInsertTs: Int = getColumnIndexOrThrow(_stmt, "insert_ts")
                val _columnIndexOfErrorEvent: Int = getColumnIndexOrThrow(_stmt, "error_event")
                val _result: MutableList<ErrorEventEntity> = mutableListOf()
                // Each step() that returns true sits on one row, and false ends the result set.
                while (_stmt.step()) {
                    val _item: ErrorEventEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpInsertTs: Long
                    _tmpInsertTs = _stmt.getLong(_columnIndexOfInsertTs)
                    val _tmpErrorEvent: ErrorEventDto?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfErrorEvent)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfErrorEvent)
                    }
                    _tmpErrorEvent = ErrorEventTypeConverter.to(_tmp)
                    // A NULL column, or a payload for which the converter returns null, throws
                    // IllegalStateException and aborts the whole read rather than skipping the
                    // row.
                    if (_tmpErrorEvent == null) {
                        error("Expected NON-NULL 'app.quabeza.sdk.`internal`.crashreporter.ErrorEventDto', but it was NULL.")
                    }
                    _item =
                        ErrorEventEntity(
                            id = _tmpId,
                            insertTsMillis = _tmpInsertTs,
                            errorEvent = _tmpErrorEvent,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun deleteByIds(ids: List<String>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM error_events WHERE id IN (")
        val _inputSize: Int = ids.size
        // For three ids this yields IN (?,?,?), one placeholder per id, so each id is bound as a
        // parameter rather than spliced into the SQL.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        performSuspending(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Binding runs in list order from index 1 and matches the placeholder count built
                // above; a duplicate id simply matches the same row again.
                for (_item: String in ids) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // A single step() executes the DELETE, since it returns no rows.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun trimToLimit(maxLimit: Int) {
        // Removes the oldest events so that at most maxLimit remain
        val _sql: String =
            """
            |
            |        DELETE FROM error_events
            |        WHERE id IN (
            |            SELECT id FROM error_events
            |            ORDER BY insert_ts ASC
            |            LIMIT (SELECT MAX(COUNT(*) - ?, 0) FROM error_events)
            |        )
            |    
            """.trimMargin()
        // Worked case: 120 rows and maxLimit 100 give LIMIT 20, which deletes the 20 smallest
        // insert_ts values. With 80 rows, MAX(-20, 0) yields LIMIT 0 and nothing is removed. A
        // negative maxLimit pushes the limit past the row count, so every row goes. Rows that
        // share an insert_ts at the cut point are picked in no fixed order.
        performSuspending(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The only parameter is the ? inside the LIMIT subquery.
                _stmt.bindLong(_argIndex, maxLimit.toLong())
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Returns an empty list, so the database supplies no converter instances;
         * ErrorEventTypeConverter is called directly.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
