package o

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.Logger4
import com.dradenia.locus.core.R

/**
 * Tells the user how an action ended: short messages, success, failure and logged errors are shown
 * as a toast on the main thread (one at a time: a new message replaces the one on screen). Errors
 * with a code are also written to the log, and the last one can be shown again.
 */
object ErrorLogger {

    /** The same object, for callers that reach it as an instance. */
    @JvmField
    val instance: ErrorLogger = this

    /** The same object, as the logger of messages that have no logger of their own. */
    @JvmField
    val defaultLogger: ErrorLogger = this

    /** How long a message stays on screen; SHORT is a short toast, the others a long one. */
    enum class Duration {
        SHORT,
        MEDIUM,
        LONG;

        internal fun toastLength(): Int = if (this == SHORT) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
    }

    /** Importance of a message or of a retry offer. */
    enum class Level {
        LOW,
        MEDIUM,
        HIGH
    }

    /** Delays before a message or an action, in milliseconds. */
    enum class Delay(private val millis: Long) {
        SHORT(1000L),
        MEDIUM(2000L),
        LONG(3500L);

        fun millis(): Long = millis
    }

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** The toast on screen now, so a new message or dismiss can take it away. */
    private var current: Toast? = null

    /** Text of the last error logged with a code, for [showLastError]. */
    private var lastError: CharSequence? = null

    private val context: Context
        get() = ResourceUtils.context

    // SHOW A TEXT

    @JvmStatic
    @JvmOverloads
    fun show(text: CharSequence, duration: Duration = Duration.SHORT) {
        // Toasts may only be made on a thread with a looper, so every message goes to the main one.
        handler.post {
            current?.cancel()
            current = Toast.makeText(context, text, duration.toastLength()).also { it.show() }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun show(resId: Int, duration: Duration = Duration.SHORT) = show(ResourceUtils.getString(resId), duration)

    /**
     * Shows the text; a code other than 0 marks an error, which is also logged as [logError] does.
     */
    @JvmStatic
    fun show(code: Int, text: CharSequence) {
        if (code != 0) {
            logError(code, text.toString())
        } else {
            show(text)
        }
    }

    /** The level picks the duration: LOW short, MEDIUM medium, HIGH long. */
    @JvmStatic
    fun show(text: CharSequence, level: Level) = show(text, Duration.values()[level.ordinal])

    @JvmStatic
    @JvmOverloads
    fun showMessage(text: CharSequence, duration: Duration = Duration.SHORT) = show(text, duration)

    @JvmStatic
    @JvmOverloads
    fun showMessage(resId: Int, duration: Duration = Duration.SHORT) = show(resId, duration)

    @JvmStatic
    fun showInfo(text: CharSequence) = show(text)

    @JvmStatic
    fun showInfo(resId: Int) = show(resId)

    @JvmStatic
    fun showWarning(text: CharSequence) = show(text, Duration.LONG)

    @JvmStatic
    fun showWarning(resId: Int) = show(resId, Duration.LONG)

    @JvmStatic
    fun showToast(text: CharSequence) = show(text)

    fun showToast(text: CharSequence, duration: Duration) = show(text, duration)

    @JvmStatic
    fun showToast(resId: Int) = show(resId)

    @JvmStatic
    fun toast(text: CharSequence, duration: Duration) = show(text, duration)

    fun toast(resId: Int) = show(resId)

    @JvmStatic
    fun showText(text: CharSequence) = show(text)

    @JvmStatic
    fun showRes(resId: Int) = show(resId)

    @JvmStatic
    fun showWithDuration(text: CharSequence, duration: Duration) = show(text, duration)

    @JvmStatic
    fun showForDuration(resId: Int, duration: Duration) = show(resId, duration)

    /** Errors stay longer on screen than plain messages. */
    @JvmStatic
    fun showError(text: CharSequence) = show(text, Duration.LONG)

    /** Shows the message of the failed [result], logged under its code (as [show] with a code). */
    fun showError(result: ErrorResult) = show(result.code, result.message)

    @JvmStatic
    fun showError(resId: Int) = show(resId, Duration.LONG)

    /** A failure message in [text], shown long. */
    @JvmStatic
    fun showErrorMessage(text: CharSequence) = showError(text)

    /** The general failure message. */
    @JvmStatic
    fun showGenericError() = showError()

    /** An error [text] with its [code]: logged, and shown as [show] shows coded messages. */
    @JvmStatic
    fun showCoded(code: Int, text: CharSequence) = show(code, text)

    /** Same as [showCoded]. */
    fun showCode(code: Int, text: CharSequence) = showCoded(code, text)

    // SUCCESS AND FAILURE

    @JvmStatic
    fun showSuccess() = show(R.string.process_successful)

    @JvmStatic
    fun showDone() = showSuccess()

    @JvmStatic
    fun showSavedInfo() = showSuccess()

    @JvmStatic
    fun notifySuccess() = showSuccess()

    @JvmStatic
    fun logSuccess() = showSuccess()

    @JvmStatic
    fun onSuccess() = showSuccess()

    @JvmStatic
    fun showError() = show(R.string.process_unsuccessful, Duration.LONG)

    @JvmStatic
    fun notifyFailure() = showError()

    @JvmStatic
    fun onError() = showError()

    @JvmStatic
    fun onFailure() = showError()

    @JvmStatic
    fun reportError() = showError()

    @JvmStatic
    fun report() = showError()

    @JvmStatic
    fun showProblem() = showError()

    @JvmStatic
    fun showDefault() = showError()

    @JvmStatic
    fun showUnknownProblem() = show(R.string.unknown_problem, Duration.LONG)

    /** Shows the message of [result]. */
    fun showResult(result: EmptyStateItem) = show(result.message, Duration.LONG)

    fun showDownloadSuccess() = show(R.string.download_successful)

    fun showDownloadFailed() = show(R.string.download_failed, Duration.LONG)

    // tasks running now that the user waits for (see beginTask)
    @Volatile
    private var tasksRunning = 0

    /** A task the user waits for begins (it ends with [endTask]). */
    @Synchronized
    fun beginTask() {
        tasksRunning++
    }

    /** A task the user waits for ends. */
    @Synchronized
    fun endTask() {
        if (tasksRunning > 0) tasksRunning--
    }

    /** A task the user waits for runs now. */
    fun isTaskRunning(): Boolean = tasksRunning > 0

    @JvmStatic
    fun showNotFound() = show(R.string.nothing_found)

    @JvmStatic
    fun showNoConnection() = show(R.string.problem_with_internet_connection, Duration.LONG)

    @JvmStatic
    fun showNoInternet() = showNoConnection()

    // LOGGED ERRORS

    /** A failure without details: shown as a failed action, nothing is logged. */
    @JvmStatic
    fun logError() = showError()

    /**
     * Logs the error with its code and cause and shows the text (or, with an empty text, that
     * the action failed); the text is kept for [showLastError].
     */
    @JvmStatic
    @JvmOverloads
    fun logError(code: Int, text: String, cause: Throwable? = null) {
        Logger4.e(cause, "ErrorLogger", "logError($code, $text)")
        if (text.isEmpty()) {
            lastError = null
            showError()
        } else {
            lastError = text
            show(text, Duration.LONG)
        }
    }

    @JvmStatic
    fun log(code: Int, text: String) = logError(code, text)

    /** Logs and shows the failure [item]. */
    @JvmStatic
    fun log(item: EmptyStateItem) = logError(item.code, item.message.toString())

    /** Shows the last error logged with a text, or that the action failed if there is none. */
    @JvmStatic
    fun showLastError() {
        val text = lastError
        if (text == null) showError() else show(text, Duration.LONG)
    }

    // DISMISS

    /** Takes the message on screen away. */
    @JvmStatic
    fun dismiss() {
        handler.post {
            current?.cancel()
            current = null
        }
    }

    @JvmStatic
    fun clear() = dismiss()

    /** Forgets the last error and takes its message away. */
    @JvmStatic
    fun clearErrors() {
        lastError = null
        dismiss()
    }

    /** Kind of a [Notification]. */
    enum class Type {
        /** a notice about the application itself, such as its restart */
        SPECIAL
    }

    /** Priority of a [Notification]. */
    enum class Priority {
        MEDIUM
    }

    /** A notice shown to the user for [setTimeout] milliseconds. */
    class Notification(val type: Type, val priority: Priority) {

        private var text: CharSequence = ""

        private var timeout: Long = 0L

        fun setText(text: CharSequence) {
            this.text = text
        }

        fun setTimeout(timeout: Long) {
            this.timeout = timeout
        }

        /** Show the notice: a long message for timeouts above the medium delay. */
        fun show() {
            show(text, if (timeout > Delay.MEDIUM.millis()) Duration.LONG else Duration.SHORT)
        }
    }

    /** Logs [entry] and shows its text (or that the action failed, when it has none). */
    @JvmStatic
    fun log(entry: common.ErrorEntry) = logError(entry.code, entry.text)

    /** Exported files could not be moved to their target folder. */
    fun logUploadFailure() = showError(R.string.export_upload_failed)

    /** The export of an item failed with [result]. */
    fun logExportFailure(result: EmptyStateItem) {
        val msg = result.message
        if (msg.isNotEmpty()) showCode(result.code, msg) else showError(R.string.export_failed)
    }

    /** An export ended with other than one result. */
    fun logUnexpectedResultCount() = showError(R.string.export_failed)
}

/**
 * Messages to the user, under the name these callers use: [ErrorLogger].
 */
typealias UserNotifier = ErrorLogger
