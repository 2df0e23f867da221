package o

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber as Logging

/**
 * Switches of the app's logging.
 */
object Logs {

    /** Logging into a file. */
    val file = FileLogSwitch()

    /** The folder of the app's log files: "logs" in the app's files folder. */
    fun logDir(): File = File(AppContext.get().filesDir, "logs")

    /**
     * Logging into a file of the given folder, named by the day it was switched on
     * ("2024-03-05.txt"); switched on at most once, later calls leave the running logger.
     */
    class FileLogSwitch {

        private var logger: FileLogger? = null

        /** Whether log entries are written into a file now. */
        fun isEnabled(): Boolean = logger != null

        /** Starts writing log entries into a file of [dir] (made when missing). */
        @Synchronized
        fun enable(dir: File) {
            if (logger != null) {
                return
            }
            dir.mkdirs()
            val name = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            val newLogger = FileLogger(name, dir)
            Logging.plant(newLogger)
            logger = newLogger
        }
    }
}
