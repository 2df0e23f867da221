/*
 * Two units share this file. LicenseViewModel loads license info at creation unless a trial is
 * active, exposing it through a DataHolder. It also activates a license from a key, tracking
 * progress in a two-value state flow and notifying listeners by event. LoggerSetup replaces all
 * Timber trees according to a mode, optionally adds a file logger, routes Logger4 output into its
 * own helpers, and in production raises categories below WARN to WARN. Each helper sets a Timber
 * tag for the next message, then logs, and falls back to println when an IllegalFormatException is
 * thrown.
 */
package o

import androidx.lifecycle.viewModelScope
import com.dradenia.android.library.license.data.network.model.LicenseInfoEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.IllegalFormatException
import java.util.Locale
import app.Logger4
import app.LicenseManager
import app.LogTree as PrintLogger
import app.ReleaseTree as RemoteLogger
import app.UiState
import timber.log.Timber as bSa
import timber.log.Timber.DebugTree as DebugLogger

/**
 * Model holding the current license and the state of its activation by a key.
 */
class LicenseViewModel : BaseViewModel() {

    /**
     * Current state.
     */
    val state = MutableStateFlow(State.INITIAL)

    /**
     * Trial time value read at creation of the model.
     */
    val startTime: Long =
        LicenseManager.instance.trialExpiry.getValue()

    /**
     * Current license.
     */
    val license = DataHolder<LicenseInfoEntity>(UiState.Loading())

    /**
     * During a trial no license info is fetched, so license stays in its initial Loading state.
     */
    init {

        // check for license
        if (!LicenseManager.instance.isTrial()) {
            checkLicense()
        }
    }

    /**
     * Runs in viewModelScope, so it is cancelled when the model is cleared. Success and Failure
     * update the holder; any other result leaves it Loading.
     */
    private fun checkLicense() {
        viewModelScope.launch {
            // check license
            when (val loadResult = LicenseManager.instance.fetchLicenseInfo()) {
                is LicenseResult.Success -> {
                    license.setSuccess(loadResult.value)
                }

                is LicenseResult.Failure -> {
                    // store the error
                    license.setError(loadResult.result)
                }

                else -> {
                    // this can be ignored quietly
                }
            }
        }
    }

    /**
     * State becomes LOADING inside the coroutine. Success leaves it at LOADING and relies on the
     * Activated event for listeners to move on. Failure resets it to INITIAL and shows the
     * message.
     */
    fun activateLicense(licNumber: String) {
        viewModelScope.launch {
            // change state
            state.value = State.LOADING

            // load license
            when (val loadResult =
                LicenseManager.instance.loadLicenseWithKey(licNumber)) {
                is LicenseResult.Success -> {
                    // After activation the start page's isRequired is no longer forced by this
                    // flag.
                    LicenseManager.instance.requiresAtStart().set(false)

                    // inform listeners
                    sendEvent(LicenseEvents.Activated)
                }

                is LicenseResult.Failure -> {
                    // reset state
                    state.value = State.INITIAL

                    // show error
                    Notifier.showMessage(loadResult.result.message)
                }

                else -> {
                    // this can be ignored quietly
                }
            }
        }
    }


    /**
     * General state.
     */
    enum class State {
        /**
         * Ready for key input; also the state restored after a failed activation.
         */
        INITIAL,
        /**
         * Activation request in progress; it stays set after a successful activation.
         */
        LOADING
    }

    /**
     * Setup of the logger module.
     */
    object LoggerSetup {

        /**
         * Main method used for modification of default settings of the logger module.
         */
        fun log(
            mode: Mode,
            dir: File?
        ) {
            // clear previous loggers
            bSa.uprootAll()

            // select logger according to the mode
            when (mode) {
                // uprootAll above means exactly one base tree per mode, so calling log again does
                // not stack loggers.
                Mode.PRODUCTION -> {
                    bSa.plant(
                        RemoteLogger()
                    )
                }

                // Timber's DebugTree writes to Logcat.
                Mode.DEBUG -> {
                    bSa.plant(
                        DebugLogger()
                    )
                }

                Mode.PRINT -> {
                    bSa.plant(
                        PrintLogger()
                    )
                }
            }

            // The file logger is added on top of the mode's tree only when a directory is given.
            if (dir != null) {
                val fileLoggerDateFormat =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // The name passed is the current date in yyyy-MM-dd with the default locale, so a
                // call on a later day passes a different name.
                bSa.plant(
                    FileLogger(
                        fileLoggerDateFormat.format(Date()),
                        dir
                    )
                )
            }

            // set delegate
            Logger4.setReceiver(
                object : Logger4.LogReceiver {
                    // Routes Logger4 calls to the methods below, with the format string filled
                    // in with its arguments as the message text.
                    override fun logI(tag: String, format: String, vararg args: Any?) {
                        // Info and verbose messages both end up in logInfo, at info priority.
                        LoggerSetup.logInfo(tag, formatArgs(format, args))
                    }

                    override fun logD(
                        ex: Throwable?,
                        tag: String,
                        format: String,
                        vararg args: Any?
                    ) {
                        // Debug messages are written through i, so they appear at info priority
                        // together with the throwable.
                        LoggerSetup.i(tag, formatArgs(format, args), ex)
                    }

                    override fun logV(tag: String, format: String, vararg args: Any?) {
                        LoggerSetup.logInfo(tag, formatArgs(format, args))
                    }

                    override fun logW(
                        ex: Throwable?,
                        tag: String,
                        format: String,
                        vararg args: Any?
                    ) {
                        // Warnings keep their throwable and go through w.
                        LoggerSetup.w(tag, formatArgs(format, args), ex)
                    }

                    override fun logE(
                        ex: Throwable?,
                        tag: String,
                        format: String,
                        vararg args: Any?
                    ) {
                        // Errors keep their throwable and go through e.
                        LoggerSetup.e(tag, formatArgs(format, args), ex)
                    }
                }
            )

            // in production version raise all categories at least to the WARN level
            if (mode == Mode.PRODUCTION) {
                // Only categories below WARN change. For example, a category at a lower level than
                // WARN is raised to WARN, while one at ERROR stays as it is.
                for (cat in LogCategories.all) {
                    if (cat.level().value < LogLevel.WARN.value) {
                        cat.minPriority = LogLevel.WARN

                        // inform user about this change
                        val defCat = LogCategory.default
                        // The note is logged only while the default category still admits DEBUG;
                        // if this loop has already raised the default category, the note is
                        // suppressed.
                        if (defCat.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(
                                null,
                                LogFormatter.format(defCat, null),
                                "initializeLogger(), category $cat priority set to ${cat.level()}"
                            )
                        }
                    }
                }
            }
        }

        /**
         * Sets the tag for the next message.
         */
        private fun clear(tag: String) {
            // A Timber tag applies only to the next logging call on the same thread, so each
            // helper sets it directly before logging.
            bSa.tag(tag)
        }

        /**
         * Fills the format with its arguments; without arguments the format is returned as is.
         */
        private fun formatArgs(format: String, args: Array<out Any?>): String {
            // Without arguments the format is not parsed, so a literal '%' in a plain message
            // cannot break it.
            if (args.isEmpty()) return format
            return try {
                // For example, "x=%d" with [5] gives "x=5". "x=%d" with ["a"] throws, and the
                // fallback gives "x=%d [a]".
                String.format(format, *args)
            } catch (ile: IllegalFormatException) {
                "$format ${args.contentToString()}"
            }
        }

        @JvmStatic
        fun logInfo(
            tag: String,
            message: String
        ) {
            // avoid crash on illegal format
            try {
                clear(tag)
                // If logging throws an IllegalFormatException, the tag and message are printed to
                // standard output instead.
                bSa.i(message)
            } catch (ile: IllegalFormatException) {
                println("$tag, $message")
            }
        }

        @JvmStatic
        fun logWarn(
            message: String
        ) {
            // Uses the tag from Logger4.createTag().
            logWarn(Logger4.createTag(), message)
        }

        @JvmStatic
        fun logWarn(
            tag: String,
            message: String
        ) {
            // avoid crash on illegal format
            try {
                clear(tag)
                // Same tag-then-log pattern as logInfo, at warning priority.
                bSa.w(message)
            } catch (ile: IllegalFormatException) {
                println("$tag, $message")
            }
        }

        @JvmStatic
        fun info(
            message: String
        ) {
            // Default-tag shortcut; the throwable stays null.
            i(Logger4.createTag(), message)
        }

        @JvmStatic
        fun i(
            tag: String,
            message: String,
            ex: Throwable? = null
        ) {
            // avoid crash on illegal format
            try {
                clear(tag)
                // The throwable may be null; it is passed to Timber together with the message.
                bSa.i(ex, message)
            } catch (ile: IllegalFormatException) {
                println("$tag, $message, ex: $ex")
            }
        }

        @JvmStatic
        fun info(
            ex: Throwable?,
            message: String
        ) {
            // Default-tag variant that carries a throwable.
            i(Logger4.createTag(), message, ex)
        }

        @JvmStatic
        fun warn(
            message: String
        ) {
            w(Logger4.createTag(), message)
        }

        @JvmStatic
        fun w(
            tag: String,
            message: String,
            ex: Throwable? = null
        ) {
            // avoid crash on illegal format
            try {
                clear(tag)
                // Same pattern as i, at warning priority.
                bSa.w(ex, message)
            } catch (ile: IllegalFormatException) {
                println("$tag, $message, ex: $ex")
            }
        }

        @JvmStatic
        fun warn(
            ex: Throwable?,
            message: String
        ) {
            w(Logger4.createTag(), message, ex)
        }

        @JvmStatic
        fun error(
            message: String
        ) {
            e(Logger4.createTag(), message)
        }

        @JvmStatic
        fun e(
            tag: String,
            message: String,
            ex: Throwable? = null
        ) {
            // avoid crash on illegal format
            try {
                clear(tag)
                // Same pattern as i, at error priority.
                bSa.e(ex, message)
            } catch (ile: IllegalFormatException) {
                println("$tag, $message, ex: $ex")
            }
        }

        @JvmStatic
        fun error(
            ex: Throwable?,
            message: String
        ) {
            e(Logger4.createTag(), message, ex)
        }

        @JvmStatic
        fun warn(
            tag: String,
            message: String
        ) {
            // Two-argument overload for callers that do not pass a throwable.
            w(tag, message)
        }

        @JvmStatic
        fun error(
            tag: String,
            message: String
        ) {
            e(tag, message)
        }

        @JvmStatic
        fun info(
            tag: String,
            message: String
        ) {
            i(tag, message)
        }

        /**
         * List of supported modes for configuration.
         */
        enum class Mode {
            /**
             * Plants RemoteLogger and raises every category below WARN to WARN.
             */
            PRODUCTION,
            /**
             * Plants Timber's DebugTree; category levels stay unchanged.
             */
            DEBUG,
            /**
             * Plants PrintLogger; category levels stay unchanged.
             */
            PRINT
        }
    }
}
