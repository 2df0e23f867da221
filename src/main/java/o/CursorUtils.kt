@file:JvmName("CursorUtils")

package o

import android.database.Cursor

/**
 * Close failures are logged and swallowed, never rethrown.
 */
fun closeQuietly(cursor: Cursor) {
	try {
		cursor.close()
	} catch (e: Exception) {
		val logger = AppLogger.instance()
		if (logger.minLevel.priority <= LogLevel.ERROR.priority) {
			LogWriter.e(null, LogTags.resolve(logger, "Utils"), "closeQuietly(), e: $e")
		}
		e.printStackTrace()
	}
}
