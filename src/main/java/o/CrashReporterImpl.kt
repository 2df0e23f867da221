package o

import o.AppInfo
import com.dradenia.locus.core.MainApplication
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Crash reporter that stores the report of an uncaught exception (time, app version, thread and
 * stack trace) in the folder `logs/crash/` under the application's root folder, then hands the
 * exception on to the handler that was set before it.
 */
class CrashReporterImpl : CrashReporter, Thread.UncaughtExceptionHandler {

    // handler set before this one, called after the report is stored
    private var previous: Thread.UncaughtExceptionHandler? = null

    // folder of the stored reports
    private var crashDir: File? = null

    override fun initialize(app: MainApplication) {
        crashDir = File(AppInfo.ensureRootDir(app), CRASH_DIR)
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current === this) {
            return
        }
        previous = current
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun release(app: MainApplication) {
        if (Thread.getDefaultUncaughtExceptionHandler() === this) {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            store(t, e)
        } catch (ex: Exception) {
            app.Logger4.e(ex, "CrashReporterImpl", "uncaughtException(), unable to store report")
        }
        previous?.uncaughtException(t, e)
    }

    /**
     * Write the report of [e] thrown in [t] into a new file of the crash folder.
     */
    private fun store(t: Thread, e: Throwable): File? {
        val dir = crashDir ?: return null
        if (!dir.isDirectory && !dir.mkdirs()) {
            return null
        }
        val now = Date()
        val trace = StringWriter().also { e.printStackTrace(PrintWriter(it)) }
        val file = File(dir, "crash_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(now) + ".txt")
        file.writeText(buildString {
            append("time: ").append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US).format(now)).append('\n')
            append("version: ").append(runCatching { AppInfo.versionName() }.getOrDefault("")).append('\n')
            append("thread: ").append(t.name).append('\n')
            append('\n').append(trace.toString())
        })
        return file
    }

    companion object {

        /** Folder of the crash reports, relative to the application's root folder. */
        const val CRASH_DIR = "logs/crash/"
    }
}
