/*
 * Helpers for Spatialite databases. parseColumns turns a CREATE statement into pairs of column
 * name and type. logQuery records queries when a runtime flag is set. checkVersions reports
 * library versions from an open database. Each method stands alone and none keeps state between
 * calls.
 */
package app

import o.FileUtils2
import o.TimeParser
import o.ClassLookup
import o.StorageRoot
import jsqlite.Database as SpatialiteDatabase
import android.util.TypedValue
import android.view.ViewConfiguration
import java.io.File
import java.util.Date
import java.util.regex.Pattern
import o.LogCategory
import o.LogFormatter
import o.LogLevel

object SpatialiteUtils {
    @JvmStatic
    fun parseColumns(createQuery: String): Array<Pair<String, String>> {
        // The greedy pattern spans from the first opening to the last closing parenthesis, so
        // CREATE TABLE t (id INTEGER, "name" TEXT) yields id INTEGER, "name" TEXT.
        val fullColumns = TimeParser.regexGroup("\\((.*)\\)", createQuery, 1)
        if (fullColumns.isBlank()) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(category, null),
                        "getCreateQueryColumns($createQuery), no columns")
            }
            return emptyArray()
        }

        // Each match is one column. Group 1 is a quoted name, group 2 a bare word name, and group
        // 3 the type, which must be upper-case letters. Everything after the type up to the next
        // comma is skipped, so the example above gives (id, INTEGER) and (name, TEXT).
        val regex = "\\s*(?:(?:[\"'](.+?)[\"'])|([\\w]+))\\s+([A-Z]+)[^,]*,?"
        val matcher = Pattern.compile(regex, Pattern.MULTILINE)
                .matcher(fullColumns)
        val result = ArrayList<Pair<String, String>>()
        while (matcher.find()) {
            val key = matcher.group(1) ?: matcher.group(2) ?: ""
            val value = matcher.group(3) ?: ""
            if (key.isBlank() || value.isBlank()) {
                val category = LogCategory.default
                if (category.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(category, null),
                            "getCreateQueryColumns($createQuery), invalid column: ${matcher.group(0)}")
                }
                // A single bad column discards every column already collected.
                return emptyArray()
            }

            result.add(Pair(key, value))

        }
        return result.toTypedArray()
    }

    fun logQuery(query: String) {
        // the flag is read reflectively from a class resolved at runtime
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val flagHolder = ClassLookup.find(
                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 4,
                ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar(),
                261 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        ) as Class<*>
        // When the flag is set, the query goes to the app log and is also appended as a
        // time-stamped line to query.txt under the storage root.
        if (flagHolder.getField("ResultReceiver").getBoolean(null)) {
            AppLog.log("QUERY: $query")
            val data = "${(TimeParser.LOCAL_DATE_TIME.format(Date()))} - $query\n"
            FileUtils2.writeBytesToFile(
                    data.toByteArray(Charsets.UTF_8),
                    File("${StorageRoot.root}${"query.txt"}"),
                    true
            )
        }
    }

    fun checkVersions(database: SpatialiteDatabase): String {
        val result = StringBuilder("Check versions...\n")

        // Each statement is closed before the next is prepared. A query that returns no row leaves
        // its line out of the report.
        var stmt = database.prepare("SELECT spatialite_version();")
        if (stmt.step()) {
            result.append("\tSPATIALITE_VERSION: ${stmt.column_string(0)}\n")
        }
        stmt.close()
        stmt = database.prepare("SELECT proj4_version();")
        if (stmt.step()) {
            result.append("\tPROJ4_VERSION: ${stmt.column_string(0)}\n")
        }
        stmt.close()
        stmt = database.prepare("SELECT geos_version();")
        if (stmt.step()) {
            result.append("\tGEOS_VERSION: ${stmt.column_string(0)}\n")
        }
        stmt.close()

        return result.append("Done...\n").toString()
    }
}
