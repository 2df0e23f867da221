@file:JvmName("CursorUtilsKt")

package o

import android.database.Cursor
import app.Logger4

/**
 * Close failures are logged and swallowed, never rethrown.
 */
fun closeQuietly(cursor: Cursor) {
	try {
		cursor.close()
	} catch (e: Exception) {
		val logger = LogCategory.default
		if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
			Logger4.e(null, LogFormatter.format(logger, "Utils"), "closeQuietly(), e: $e")
		}
		e.printStackTrace()
	}
}

/**
 * The same as [closeQuietly], called on the cursor.
 */
@JvmName("closeQuietlyExt")
fun Cursor.closeQuietly() = closeQuietly(this)

/**
 * The cursor helpers as an object, for callers that name it.
 */
object CursorUtils {

    /** Same as [closeQuietly]. */
    @JvmStatic
    fun close(cursor: Cursor) = closeQuietly(cursor)
}
