/*
 * Keeps crash reports on disk as one UTF-8 text file per crash, named by crash ID, in a folder
 * under the app's files directory. saveCrash flattens a CrashDataDto into 14 fields joined by
 * FIELD_SEPARATOR, and loadPendingCrashes splits them back by position, so both methods must keep
 * the same field order. Each save ends with trimToLimit, which drops the oldest files beyond
 * MAX_CRASH_FILES. Errors are logged through SLog rather than thrown.
 */
package app.quabeza.sdk.internal.crashreporter

import android.content.Context
import app.quabeza.sdk.internal.utils.SLog
import java.io.File
import java.io.FileOutputStream

internal object CrashStorage {

    /**
     * Changing this separator makes files already on disk split into too few parts, so
     * loadPendingCrashes would delete them as invalid.
     */
    private const val FIELD_SEPARATOR = "\u001e"
    private const val MAX_CRASH_FILES = 100
    private const val CRASH_DIRECTORY = "quabeza_crashes"

    // save crash data to disk
    fun saveCrash(context: Context, crashData: CrashDataDto) {
        try {
            val directory = getCrashDirectory(context)
            if (!directory.exists()) {
                directory.mkdirs()
            }

            // The name is the crash ID alone, so deleteCrash can rebuild the path, and a second
            // save with the same ID overwrites the first.
            val file = File(directory, "${crashData.crashId}.txt")
            val sb = StringBuilder()
                .append(crashData.crashId)
                .append(FIELD_SEPARATOR)
                .append(crashData.timestamp)
                .append(FIELD_SEPARATOR)
                .append(crashData.sdkVersion)
                .append(FIELD_SEPARATOR)
                .append(crashData.appVersion)
                .append(FIELD_SEPARATOR)
                .append(crashData.deviceId)
                .append(FIELD_SEPARATOR)
                .append(crashData.threadName)
                .append(FIELD_SEPARATOR)
                .append(crashData.exceptionType)
                .append(FIELD_SEPARATOR)
                .append(crashData.exceptionMessage ?: "")
                .append(FIELD_SEPARATOR)
                .append(crashData.stackTrace)
                .append(FIELD_SEPARATOR)
                .append(crashData.sessionId ?: "")
                .append(FIELD_SEPARATOR)
                .append(crashData.deviceInfo.manufacturer)
                .append(FIELD_SEPARATOR)
                .append(crashData.deviceInfo.model)
                .append(FIELD_SEPARATOR)
                .append(crashData.deviceInfo.osVersion)
                .append(FIELD_SEPARATOR)
                .append(crashData.deviceInfo.sdkInt)

            // flush and sync so the data reaches the disk
            FileOutputStream(file).use { fos ->
                fos.write(sb.toString().toByteArray(Charsets.UTF_8))
                fos.flush()
                // sync pushes the bytes to the storage device before the stream closes, so the
                // file survives even if the process ends right after this call.
                fos.fd.sync()
            }

            SLog.d("Crash data saved to: ${file.absolutePath}")

            // Trimming after the write counts the new file; with 101 files, the one with the
            // oldest modification time is removed, normally not the file just written.
            trimToLimit(context)
        } catch (e: Exception) {
            SLog.e("Failed to save crash data", e)
        }
    }

     // retrieve all pending crash files
    fun loadPendingCrashes(context: Context): List<CrashDataDto> {
        val crashes = mutableListOf<CrashDataDto>()
        try {
            val directory = getCrashDirectory(context)
            // A missing folder means nothing was saved yet, so an empty list is returned without
            // creating it.
            if (!directory.exists()) return emptyList()

            val files = directory.listFiles() ?: return emptyList()

            for (file in files) {
                try {
                    // Files without the .txt extension are skipped and left in place, unlike
                    // malformed .txt files.
                    if (file.extension != "txt") continue

                    val content = file.readText()
                    val parts = content.split(FIELD_SEPARATOR)

                    // A save writes exactly 14 fields, so fewer parts means a truncated or foreign
                    // file; deleting it stops it being read on every load.
                    if (parts.size < 14) {
                        SLog.w("Invalid crash file format: ${file.name}")
                        file.delete()
                        continue
                    }

                    // Fields are read by position in saveCrash's order; a non-numeric parts[1] or
                    // parts[13] throws NumberFormatException, and the inner catch deletes the
                    // file. Empty message or session ID text comes back as null.
                    val crash = CrashDataDto(
                        crashId = parts[0],
                        timestamp = parts[1].toLong(),
                        sdkVersion = parts[2],
                        appVersion = parts[3],
                        deviceId = parts[4],
                        threadName = parts[5],
                        exceptionType = parts[6],
                        exceptionMessage = parts[7].takeIf { it.isNotEmpty() },
                        stackTrace = parts[8],
                        sessionId = parts[9].takeIf { it.isNotEmpty() },
                        deviceInfo = DeviceInfoDto(
                            manufacturer = parts[10],
                            model = parts[11],
                            osVersion = parts[12],
                            sdkInt = parts[13].toInt()
                        )
                    )
                    crashes.add(crash)
                } catch (e: Exception) {
                    SLog.e("Failed to read crash file: ${file.name}", e)
                    file.delete()
                }
            }
        } catch (e: Exception) {
            SLog.e("Failed to retrieve pending crashes", e)
        }
        return crashes
    }

    // delete oldest files if we exceed the limit
    fun trimToLimit(context: Context) {
        try {
            val directory = getCrashDirectory(context)
            if (!directory.exists()) return

            val files = directory.listFiles() ?: return
            val crashFiles = files.filter { it.extension == "txt" }

            if (crashFiles.size <= MAX_CRASH_FILES) return

            val sortedByAge = crashFiles.sortedBy { it.lastModified() }
            // Example: 105 crash files gives toDelete = 5, so the five with the smallest
            // lastModified values are deleted.
            val toDelete = crashFiles.size - MAX_CRASH_FILES

            sortedByAge.take(toDelete).forEach { file ->
                file.delete()
                SLog.d("Trimmed old crash file: ${file.name}")
            }

            SLog.d("Trimmed $toDelete crash file(s), now at $MAX_CRASH_FILES")
        } catch (e: Exception) {
            SLog.e("Failed to trim crash files", e)
        }
    }

    /**
     * Builds the same path as saveCrash and does nothing when no file has this ID.
     */
    fun deleteCrash(context: Context, crashId: String) {
        try {
            val directory = getCrashDirectory(context)
            val file = File(directory, "$crashId.txt")

            if (file.exists()) {
                file.delete()
                SLog.d("Deleted crash file: $crashId")
            }
        } catch (e: Exception) {
            SLog.e("Failed to delete crash file: $crashId", e)
        }
    }

    fun getCrashDirectory(context: Context): File {
        // The folder is not created here; saveCrash calls mkdirs before writing, and the readers
        // check exists() first.
        return File(context.filesDir, CRASH_DIRECTORY)
    }
}
