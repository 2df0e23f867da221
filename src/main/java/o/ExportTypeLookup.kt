/*
 * Resolves an export type from its numeric id, returning null with a warning when none matches;
 * maxId is computed once, on first access.
 */
package o
import app.Logger4

object ExportTypeLookup {
    val maxId: Int by lazy { Strings.lookup(4326) + 1 }

    fun findById(id: Int): ExportType? {
        return AppContext3.get().exportTypes.all.firstOrNull { it.id == id } ?: null.also {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "getExportType($id), unable to find ExportType")
            }
        }
    }
}
