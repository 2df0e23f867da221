package o

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber as Logging

/**
 * Switches of the app's log outputs.
 */
object Logs {

    /** Logging into a file. */
    @JvmField
    val file = FileLog()

    /**
     * Logging into a file of a folder: a [FileLogger] named by the day it starts (e.g.
     * "2024-03-05.txt"), added once to the loggers.
     */
    class FileLog {

        private var logger: FileLogger? = null

        /**
         * Starts writing the log into a file of [dir]; does nothing when it is written already.
         */
        @Synchronized
        fun enable(dir: File) {
            if (logger != null) {
                return
            }
            val name = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            val fileLogger = FileLogger(name, dir)
            Logging.plant(fileLogger)
            logger = fileLogger
        }
    }
}
