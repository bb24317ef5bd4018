/*
 * Persists error events to a local database and returns them in batches for sending. All database
 * calls run on one shared context that runs one task at a time, so saves, reads and deletes never
 * overlap. Callers save with saveError, read a batch with getPendingErrors, then remove entries by
 * id with deleteErrors; each method logs and swallows its own exceptions.
 */
package app.quabeza.sdk.internal.crashreporter

import android.content.Context
import app.quabeza.sdk.internal.data.local.QuabezaDatabase
import app.quabeza.sdk.internal.data.local.DatabaseDestructiveMigrationListener
import app.quabeza.sdk.internal.data.local.dao.ErrorEventDao
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Storage for error events in the local database
 * Implements FIFO strategy - old errors are deleted when limit is reached
 */
internal class ErrorStorage(private val context: Context) :
    DatabaseDestructiveMigrationListener {

    /**
     * limitedParallelism(1) runs IO work one block at a time, and SupervisorJob keeps one failed
     * call from cancelling later ones.
     */
    private val workContext = Dispatchers.IO.limitedParallelism(1) + SupervisorJob()

    /**
     * Opened on first use, with this object registered as the migration listener.
     */
    private val database by lazy { createDatabase() }
    private val errorEventDao by lazy { createDao() }

    private fun createDatabase(): QuabezaDatabase {
        return QuabezaDatabase.create(context, this)
    }

    private fun createDao(): ErrorEventDao {
        return database.errorEventDao
    }

    fun saveError(errorData: ErrorEventDto) {
        // runBlocking holds the calling thread until the insert and trim finish, so the event is
        // stored before saveError returns.
        runBlocking(workContext) {
            try {
                val entity = ErrorEventEntity(errorData.id, errorEvent = errorData)
                errorEventDao.insert(entity)

                // Delete old records if we exceed 100 entries (FIFO)
                errorEventDao.trimToLimit(100)

                SLog.d("Error data saved to database: ${errorData.id}")
            } catch (e: Exception) {
                SLog.e("Failed to save error data", e)
            }
        }
    }

    suspend fun getPendingErrors(count: Int): List<ErrorEventDto> {
        return withContext(workContext) {
            try {
                val entities = errorEventDao.getOldestEvents(count)
                entities.map {
                    it.errorEvent
                }

            } catch (e: Exception) {
                SLog.e("Failed to retrieve pending errors", e)
                // On failure an empty batch is returned, so callers see nothing pending instead of
                // an exception.
                emptyList()
            }
        }
    }

    suspend fun deleteErrors(ids: List<String>) {
        withContext(workContext) {
            try {
                errorEventDao.deleteByIds(ids)
                SLog.d("Deleted ${ids.size} error(s)")
            } catch (e: Exception) {
                SLog.e("Failed to delete errors", e)
            }
        }
    }

    override fun onDestructiveMigration() {
    }

    companion object {
        const val MAX_RETRY_COUNT = 8
    }
}
