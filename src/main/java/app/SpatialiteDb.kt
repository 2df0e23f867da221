/*
 * Wraps one jsqlite connection to a Spatialite database file, opened in the constructor and
 * released by close. Every SQL string goes through prepare or exec, which log the query first and
 * then use the open connection, so any call after close fails. On top of these sit transaction
 * helpers, table lookups against sqlite_master, spatial index creation and a multi-step table
 * removal that also clears Spatialite metadata. Table and column detection reads each table's
 * CREATE statement through SpatialiteUtils.parseColumns rather than querying the columns directly.
 */
package app

import android.graphics.Color
import o.ClassResolver
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.dradenia.locus.utils.exceptions.InvalidOperationException
import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.MapFactory

open class SpatialiteDb(dbFile: File, mode: Int = 1) {

    /**
     * Null only after a successful close; prepare and exec dereference it with !!, so they throw
     * once the connection is closed.
     */
    private var database: jsqlite.Database? = null

    val file: File = dbFile

    init {
        val category = LogCategory.default
        if (category.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(category, null), "SpatialiteDb($dbFile, $mode)")
        }

        // Unless bit 0x100 is set in mode, a missing file is rejected here, before any connection
        // is opened. With the default mode of 1 the file must already exist.
        if ((mode and 0x100) == 0 && !dbFile.exists()) {
            throw FileNotFoundException("Database file '$dbFile' does not exists")
        }

        database = jsqlite.Database().apply {
            open(dbFile.absolutePath, mode)
        }
        // Counts opens across every instance for the debug log below; close does not change it.
        openCount++

        val openedCategory = LogCategory.default
        if (openedCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(openedCategory, null),
                    "  db open, version: ${database?.dbversion()}, counter: $openCount")
        }

        // Runs on every new connection. PERSIST keeps the rollback journal file between
        // transactions instead of deleting it.
        exec("PRAGMA journal_mode = PERSIST;")

        // resolve a flag through reflection; when it is set, the database state is logged
        val holderIndex = 13 - TextUtils.lastIndexOf("", '0', 0)
        val holderKey = (KeyEvent.getMaxKeyCode() shr 16).toChar()
        val maxVolume = AudioTrack.getMaxVolume()
        val holder = (ClassResolver.resolveClass(holderIndex, holderKey,
                36 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)) as Class<*>)
                .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        val state = try {
            (ClassResolver.resolveClass(Color.alpha(0) + 14,
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(), Color.alpha(0) + 35) as Class<*>)
                    .getMethod("RemoteActionCompatParcelizer").invoke(holder)
        } catch (e: Throwable) {
            // Reflective invocation wraps exceptions thrown by the target, so the cause is
            // rethrown when present and callers see the original error.
            throw e.cause ?: e
        }
        val enabled = try {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            (ClassResolver.resolveClass(
                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 11,
                    (TextUtils.getOffsetBefore("", 0) + 53181).toChar(),
                    (ViewConfiguration.getScrollBarSize() shr 8) + 9) as Class<*>)
                    .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(state) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        if (enabled) {
            val stateCategory = LogCategory.default
            if (stateCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(stateCategory, null), SpatialiteUtils.checkVersions(database!!))
            }
        }
    }

    /**
     * Plain SQL on this connection; commit and rollback only succeed while a transaction begun
     * here is active.
     */
    fun beginTransaction() {
        exec("BEGIN")
    }

    fun commit() {
        exec("COMMIT")
    }

    fun rollback() {
        exec("ROLLBACK")
    }

    fun close() {
        try {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(category, null), "close()")
            }
            // If close throws, the error is only logged and the field below keeps the connection,
            // because the assignment is skipped.
            database?.close()
            database = null
        } catch (e: jsqlite.Exception) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(category, null), "close()")
            }
        }
    }

    /**
     * False for a missing file and also after close, since the null connection makes the
     * comparison false.
     */
    val isSpatialiteDb: Boolean
            get() = file.exists() && database?.is3() == true

    fun prepare(sql: String): jsqlite.Stmt {
        SpatialiteUtils.logQuery(sql)
        return database!!.prepare(sql)
    }

    fun exec(sql: String, callback: jsqlite.Callback? = null) {
        SpatialiteUtils.logQuery(sql)
        database!!.exec(sql, callback)
    }

    /**
     * Matches the name case-insensitively, so "Roads" finds a table named "roads". One returned
     * row means true; a query error is logged and also gives false. The statement is closed in
     * every case.
     */
    fun hasTable(tableName: String): Boolean {
        val query = "SELECT name FROM sqlite_master WHERE type=\"table\" AND Lower(name) = Lower(?)"
        var stmt: jsqlite.Stmt? = null
        try {
            stmt = prepare(query)
            stmt.bind(1, tableName)
            return stmt.step()
        } catch (e: jsqlite.Exception) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(category, null), "hasTable(" + tableName + ")")
            }
            return false
        } finally {
            if (stmt != null) {
                MapFactory.closeQuietly(stmt)
            }
        }
    }

    /**
     * Always runs the full removal, including dropping the table itself.
     */
    fun deleteTable(tableName: String, geometryName: String): Boolean {
        return deleteTableInternal(tableName, geometryName, false)
    }

    private fun deleteTableInternal(tableName: String, geometryName: String, retryCommand: Boolean): Boolean {
        // Runs before the table is dropped; failures here and in the DROP TABLE below are not
        // caught and reach the caller.
        exec("SELECT DisableSpatialIndex(${quote(tableName)}, ${quote(geometryName)});")

        if (!retryCommand) {
            exec("DROP TABLE IF EXISTS ${quote(tableName)};")
        }

        try {
            // For table "roads" and geometry "geom" this drops "idx_roads_geom". If that fails,
            // the three shadow tables with the suffixes _node, _parent and _rowid are dropped one
            // by one instead.
            exec("DROP TABLE IF EXISTS ${quote("idx_${tableName}_$geometryName")}")
        } catch (e: jsqlite.Exception) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(category, null), "deleteTable($tableName, $geometryName)")
            }
            exec("DROP TABLE IF EXISTS ${quote("idx_${tableName}_${geometryName}_node")}")
            exec("DROP TABLE IF EXISTS ${quote("idx_${tableName}_${geometryName}_parent")}")
            exec("DROP TABLE IF EXISTS ${quote("idx_${tableName}_${geometryName}_rowid")}")
        }

        try {
            exec("DELETE FROM geometry_columns WHERE f_table_name=${quote(tableName)}")
        } catch (e: jsqlite.Exception) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(category, null),
                        "Failed to delete record in 'geometry_columns' table for table" + " $tableName")
            }
        }

        // These four deletes share one try, so the first failure skips the rest of them, while the
        // geometry_columns delete above is guarded on its own.
        try {
            exec("DELETE FROM geometry_columns_auth WHERE f_table_name=${quote(tableName)}")
            exec("DELETE FROM geometry_columns_statistics WHERE f_table_name=${quote(tableName)}")
            exec("DELETE FROM geometry_columns_time WHERE f_table_name=${quote(tableName)}")
            exec("DELETE FROM geometry_columns_field_infos WHERE f_table_name=${quote(tableName)}")
        } catch (e: jsqlite.Exception) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(category, null),
                        "Failed to delete other 'geometry_columns_x' table metadata for table $tableName")
            }
        }

        // Reached whenever no uncaught exception was thrown above; caught failures still give
        // true.
        return true
    }

    fun createSpatialIndex(tableName: String, geometryName: String) {
        exec("SELECT CreateSpatialIndex(${quote(tableName)}, ${quote(geometryName)})")
    }

    /**
     * Wraps the value in double quotes and doubles any quote inside it, so my"tab becomes
     * "my""tab".
     */
    private fun quote(value: String): String = "\"" + value.replace("\"", "\"\"") + "\""

    /**
     * Unlike hasTable, tbl_name is compared exactly as SQLite compares text. Returns the stored
     * CREATE statement of the first match, or null when no table matches or the query fails.
     */
    fun getTableCreateQuery(tableName: String): String? {
        val query = "SELECT sql FROM sqlite_master WHERE type=\"table\" AND tbl_name=?"
        var stmt: jsqlite.Stmt? = null
        try {
            stmt = prepare(query)
            stmt.bind(1, tableName)
            return if (stmt.step()) {
                stmt.column_string(0)
            } else {
                null
            }
        } catch (e: jsqlite.Exception) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(category, null), "getTableCreateQuery($tableName)")
            }
            return null
        } finally {
            if (stmt != null) {
                MapFactory.closeQuietly(stmt)
            }
        }
    }

    /**
     * Parsing SQL looking for geometry column.
     */
    val tablesWithGeometry: List<String>
        get() {
            // A query or parsing error ends the scan early; the tables found up to that point are
            // still returned.
            val response = ArrayList<String>()
            var stmt: jsqlite.Stmt? = null
            try {
                stmt = prepare("SELECT tbl_name, sql FROM sqlite_master WHERE type=\"table\"")
                while (stmt.step()) {
                    val name = stmt.column_string(0)
                    val sqlLine = stmt.column_string(1)

                    val parsedNames = SpatialiteUtils.parseColumns(sqlLine)
                    // Compares the second element of each parsed column pair with every
                    // GeometryType name; the break adds each table at most once, even when it has
                    // several geometry columns.
                    for (s in GeometryType.values()) {
                        val first = parsedNames.find { StringMatcher.matches(it.second, s.toString()) }
                        if (first != null) {
                            response.add(name)
                            break
                        }
                    }
                }
            } catch (e: jsqlite.Exception) {
                val category = LogCategory.default
                if (category.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(e, LogFormatter.format(category, null), "getTablesWithGeometry()")
                }
            } catch (e: InvalidOperationException) {
                val category = LogCategory.default
                if (category.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(category, null), "getTablesWithGeometry()")
                }
            } finally {
                if (stmt != null) {
                    MapFactory.closeQuietly(stmt)
                }
            }
            return response
        }

    /**
     * Same as exec with no row callback.
     */
    fun execSql(sql: String) {
        exec(sql)
    }

    /** Whether the table [tableName] has the column [columnName] (by its CREATE statement). */
    fun containsEntry(tableName: String, columnName: String): Boolean =
            getTableCreateQuery(tableName)?.let { sql ->
                SpatialiteUtils.parseColumns(sql).any { it.first.equals(columnName, true) } } ?: false

    /**
     * Names compared with parsed column types in tablesWithGeometry; a column type matching none
     * of them is not treated as geometry.
     */
    enum class GeometryType {
        POINT,
        LINESTRING,
        POLYGON,
        MULTIPOINT,
        MULTILINESTRING,
        MULTIPOLYGON
    }

    companion object {

        /**
         * Shared by every instance through the companion object.
         */
        private var openCount = 0

        /**
         * JvmField makes this a plain static field for Java callers, with no getter.
         */
        @JvmField
        val MAX_STATEMENTS = 8
    }

}
