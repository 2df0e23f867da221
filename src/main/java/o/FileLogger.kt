/*
 * Timber tree that appends each log call as one tab-separated line (time, level letter, tag,
 * message) to a name-based text file in the given directory, adding the throwable's text when
 * present. The companion's log sends a message to every planted tree.
 */
package o

import android.util.Log
import app.ThrowableText
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber as Logging

class FileLogger(name: String, logsDir: File) : Logging.Tree() {

    private var file: File
    private val dateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())

    init {
        // get initial log file
        this.file = File(logsDir, "${name}.txt")
    }

    override fun log(priority: Int, tag: String?, message: String, e: Throwable?) {
        val entry = StringBuilder()
        // SimpleDateFormat is not thread-safe, so formatting on the shared instance is
        // synchronized.
        entry.append(synchronized(dateFormat) { dateFormat.format(Date()) })
        entry.append("\t")
        entry.append(levelName(priority))
        entry.append("\t")
        entry.append(tag)
        entry.append("\t")
        entry.append(message)
        entry.append("\n")
        if (e != null) {
            entry.append(ThrowableText.getAsText(e))
            entry.append("\n")
        }

        // save text to file
        try {
            // Exceptions from the write are printed rather than rethrown, so a failed write does
            // not reach the caller.
            file.appendText(entry.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun levelName(priority: Int): String {
        // Maps android.util.Log priorities to one letter, and any other value gives X.
        return when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            Log.ASSERT -> "A"
            else -> "X"
        }
    }

    companion object {
        /** Log [message] to the planted loggers (the log files among them). */
        @JvmStatic
        fun log(message: String) {
            Logging.i(message)
        }
    }
}
