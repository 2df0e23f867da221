package o

import android.os.Bundle
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.dradenia.android.library.core.features.startScreen.StartScreen
import java.util.ArrayList
import app.Logger4

/**
 * Process-wide singleton, so startScreenPassed only lasts as long as the process and starts false
 * in a new one.
 */
object StartScreenHelper {

    // flag if start screen was already passed
    private var startScreenPassed = false

    /**
     * Called when start screen is created. Resets the initialization when start
     * screen was already passed and application is in tertiary initialized state.
     */
    fun onStartScreenCreated(savedInstanceState: Bundle?) {
        // log info about current state
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logger, null),
                "onStartScreenCreated($savedInstanceState), " +
                    "startScreenPassed: $startScreenPassed, " +
                    "appLifeCycle: ${AppLifecycleState.holder().get()}, " +
                    "secondaryInit: ${AppCore.get().initManager().isSecondaryFinishedOk}"
            )
        }

        // check if start screen being started belongs to state where application
        // should be re-initialized
        if (savedInstanceState == null && startScreenPassed &&
            AppLifecycleState.holder().get() == AppLifecycleState.INITIALIZED_TERTIARY) {
            // Reached only for a fresh start (no saved state) after the start screen already
            // finished and the app reached tertiary init. This case is treated as invalid, and
            // init restarts from primary.
            val stateLogger = LogCategory.default
            if (stateLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(stateLogger, null),
                    "onStartScreenCreated(), invalid state, reset init"
                )
            }

            // resolve classes and members through reflection to decide
            // whether invalid state should be reported
            val classIndex = TextUtils.lastIndexOf("", '0', 0) + 15
            val classKey = (ViewConfiguration.getScrollBarSize() shr 8).toChar()
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val instance = (ClassResolver.resolve(
                classIndex,
                classKey,
                36 - globalActionKeyTimeout.compareTo(0L)
            ) as Class<*>)
                .getField("MediaBrowserCompat\$CustomActionResultReceiver")
                .get(null)
            val target = try {
                (ClassResolver.resolve(
                    14 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                    (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                    83 - AndroidCharacter.getMirror('0').code
                ) as Class<*>)
                    .getMethod("RemoteActionCompatParcelizer")
                    .invoke(instance)
            } catch (e: Throwable) {
                // A reflective invoke wraps what the target throws, so the cause is rethrown to
                // surface the original exception.
                throw e.cause ?: e
            }
            val reportState = try {
                (ClassResolver.resolve(
                    12 - ExpandableListView.getPackedPositionGroup(0L),
                    (53181 - TextUtils.getTrimmedLength("")).toChar(),
                    9 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                ) as Class<*>)
                    .getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                    .invoke(target) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The negative notification depends on the reflective check, but the reset below runs
            // either way.
            if (reportState) {
                Notifier.negative(
                    "onStartScreenCreated(), invalid state, " +
                            "reset init"
                )
            }

            // reset application init process
            reset()
            // The flag is cleared before the init manager resets and the lifecycle goes back to
            // INITIALIZING_PRIMARY. The next getStartScreenRequiredPages call then filters the
            // pages again instead of returning empty.
            AppCore.get().initManager().reset()
            AppLifecycleState.update(AppLifecycleState.INITIALIZING_PRIMARY)
        }
    }

    /**
     * Resets the flag that start screen was passed.
     */
    fun reset() {
        startScreenPassed = false
    }

    /**
     * Get list of start screen pages that are required to finish.
     * @return list of start screen pages or empty list if nothing
     * **/
    fun getStartScreenRequiredPages(): List<StartScreenPage> {
        // check if start screen is already passed.
        if (startScreenPassed) {
            // The passed flag alone is not trusted. If secondary init is invalid, a warning is
            // logged and the required pages are computed again.
            if (AppCore.isSecondaryInitValid()) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logger, null),
                        "getStartScreenRequiredPages(), start screen already passed"
                    )
                }
                // A new empty list is returned on each call, so callers may modify it.
                return ArrayList()
            } else {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(logger, null),
                        "getStartScreenRequiredPages(), start screen passed, " +
                                "but secondary init is not valid!"
                    )
                }
            }
        }

        // filter pages that are required for current settings
        val allScreens = ArrayList(
            AppCore.get().initManager().startScreenPages()
        )
        // Both settings are read once, so every page is checked against the same values.
        val certApiRelease = AppSettings.certApiRelease().getValue()
        val isIme = AppSettings.isIme().getValue()
        val startScreens = allScreens.filter { screen ->
            screen.isRequired(certApiRelease, isIme)
        }

        // return start screens list
        return startScreens
    }

    /**
     * This method should be called if start screen finished successfully.
     * @param screen start screen from which callback is done
     */
    fun onStartScreenFinishedSuccess(
        screen: StartScreen,
        startTimeout: Long,
        startInitTimeout: Long
    ) {
        // The flag is set before initialize(), so it is already true while initialization runs.
        app.AppLog.get().log("StartScreenHelper, onStartScreenFinishedSuccess()")

        // remember that start screen was passed
        startScreenPassed = true

        // re-assign stored values
        AppInfo.primaryValue = AppInfo.primaryValue
        AppInfo.secondaryValue = AppInfo.secondaryValue

        // initialize application now
        AppCore.get().initialize(
            screen = screen,
            intentActivity = screen.intent,
            startTimeout = startTimeout,
            startInitTimeout = startInitTimeout
        )

        // finish start screen
        screen.finish()
    }
}
