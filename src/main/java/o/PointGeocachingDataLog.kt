package o

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Process
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.dradenia.android.library.core.features.startScreen.StartScreen
import o.bBE
import java.io.File
import app.Logger4

/**
 * Base application class that runs the initialization checks.
 */
abstract class PointGeocachingDataLog : Application() {

    /**
     * Null until ensureInject runs. Reset to null on every onCreate.
     */
    private var inject: AppInject? = null

    /**
     * Random value generated in [onCreate].
     */
    var randomValue = 0.0
        /**
         * In [0.0, 1.0) per Math.random. A fresh value is drawn on each onCreate.
         */
        private set

    /**
     * Built on first access. checkInitialization reads it, so createErrorHolder runs there at the
     * latest.
     */
    val errorHolder by lazy { createErrorHolder() }

    val point by lazy { createPoint() }

    open val connectionShutdown: ConnectionShutdownException by lazy { DecoderException() }

    override fun attachBaseContext(base: Context) {
        val logger = LogCategory.default
        // Checking the level first skips building the message string when debug output is off.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "attachBaseContext($base)")
        }
        // This call gets the raw base, while the super class gets the wrapped one.
        BaseContextInitializer.instance.attach(base)

        // init base class
        super.attachBaseContext(ContextWrapperFactory.instance.wrap(base))
    }

    override fun onCreate() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onCreate()")
        }
        super.onCreate()

        // reset temporary variables if needed
        inject = null
        randomValue = Math.random()

        // try to init whole system
        checkInitialization(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onConfigurationChanged($newConfig)")
        }
        // check initialization again
        checkInitialization(this)

        // notify super
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Make sure that inject is available. In case it was before, nothing will happen.
     */
    fun ensureInject() {
        // start() runs before the assignment. If it throws, inject stays null and the next call
        // tries again.
        if (inject == null) {
            val injectTmp = createInject()
            injectTmp.start()
            inject = injectTmp
        }
    }

    /**
     * Release the inject object, if any, and clear it.
     */
    fun releaseInject() {
        // Does nothing when there is no inject. Repeated calls leave it null.
        inject?.release()
        inject = null
    }

    /**
     * Directory resolved for this application.
     */
    open fun cacheDir(): File {
        return Formatter.instance.directoryFor(this)
    }

    /**
     * Local files that belong to this application.
     */
    open fun files(): List<File> {
        // Empty when itemFile returns null, otherwise exactly one entry.
        val list = ArrayList<File>()
        val file = itemFile()
        if (file != null) {
            list.add(file)
        }
        return list
    }

    /**
     * Creates a new [CompositeKey].
     */
    open fun compositeKey(): CompositeKey {
        return CompositeKey.create()
    }

    /**
     * Returns the given text unchanged by default.
     */
    open fun resolveText(appLogo: String): CharSequence {
        return appLogo
    }

    /**
     * Loads a class at runtime and invokes one of its methods, chosen by [expectedName].
     */
    open fun invokeReflective(expectedName: String): Any? {
        // Both branches read a static field from a resolved class, then call a no-argument method
        // on that value.
        val result: Any?
        if (expectedName == ClassScanner.instance.expectedName()) {
            val classIndex = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 14
            val length = PointF.length(0.0f, 0.0f)
            val holder = (ClassResolver.resolve(
                classIndex,
                (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
                (ViewConfiguration.getTouchSlop() shr 8) + 35
            ) as Class<*>)
                .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            result = try {
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                (ClassResolver.resolve(
                    (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 15,
                    ExpandableListView.getPackedPositionGroup(0L).toChar(),
                    (ViewConfiguration.getTouchSlop() shr 8) + 35
                ) as Class<*>).getMethod("IconCompatParcelizer").invoke(holder)
            } catch (e: Throwable) {
                // Method.invoke wraps what the target throws in InvocationTargetException.
                // Rethrowing the cause surfaces the target's own exception. A Throwable without a
                // cause is rethrown as is.
                throw e.cause ?: e
            }
        } else {
            val holder = (ClassResolver.resolve(
                14 - ((Process.getThreadPriority(0) + 20) shr 6),
                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                ExpandableListView.getPackedPositionType(0L) + 35
            ) as Class<*>)
                .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            result = try {
                val length = PointF.length(0.0f, 0.0f)
                (ClassResolver.resolve(
                    14 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                    View.combineMeasuredStates(0, 0) + 35
                ) as Class<*>).getMethod("MediaBrowserCompat\$MediaItem").invoke(holder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return result
    }

    /**
     * Creates a new [AppInject].
     */
    protected open fun createInject(): AppInject {
        return AppInject()
    }

    /**
     * Does nothing by default.
     */
    open fun configure(ffhbi: FeatureFlagHolderBoundaryInterface) {
    }

    /**
     * Returns no bitmap by default.
     */
    open fun loadBitmap(appId: String): Bitmap? {
        return null
    }

    /**
     * Returns no file by default.
     */
    open fun itemFile(): File? {
        return null
    }

    /**
     * Returns an empty text by default.
     */
    open fun defaultTag(): String {
        return ""
    }

    /**
     * Returns 0 by default.
     */
    open fun validate(appLogo: String): Int {
        return 0
    }

    /**
     * Creates the object held by [errorHolder].
     */
    abstract fun createErrorHolder(): NoSuchFieldException

    /**
     * Creates the object held by [point].
     */
    abstract fun createPoint(): Point

    /**
     * Does nothing by default.
     */
    open fun consume(outState: Any) {
    }

    /**
     * Applies the given configuration.
     */
    abstract fun applyConfig(boolFeature: bBE.IconCompatParcelizer)

    /**
     * Does nothing by default.
     */
    open fun handleDragEnd(end: DragEnd) {
    }

    /**
     * Launches from the given [StartScreen] with an intent and two values.
     */
    abstract fun launch(screen: StartScreen, startUri: Intent, userId: Long, launchSource: Long)

    /**
     * Does nothing by default.
     */
    open fun onInitialized() {
    }

    companion object {

        /**
         * Controls initialization of application from input context.
         *
         * @param c    context to check
         */
        fun checkInitialization(c: Context?) {
            // Each gate below returns early. Secondary init runs only after every one passes.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logger, null),
                    "checkInitialization($c), AppLifeCycle: ${PointGeocachingData.state.value}"
                )
            }

            // check if context exists and has a base
            if (c == null || c is ContextWrapper && c.baseContext == null) {
                val stepLogger = LogCategory.default
                if (stepLogger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null, LogFormatter.format(stepLogger, null),
                        "checkInitialization($c), invalid context"
                    )
                }
                return
            }

            // try to find base class of application
            val app = c as? PointGeocachingDataLog ?: c.applicationContext as? PointGeocachingDataLog

            // check if we are restoring from application destruction
            if (c is StartScreen) {
                // Only a start screen triggers a restore, and only while the state is DESTROYING.
                if (PointGeocachingData.state.value == PointGeocachingData.DESTROYING) {
                    val stepLogger = LogCategory.default
                    if (stepLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(
                            null, LogFormatter.format(stepLogger, null),
                            "checkInitialization(), restore during destroy detected"
                        )
                    }

                    app?.errorHolder?.restore()
                }
            }

            // check if primary init was done
            val eri = app?.errorHolder
            // False for a missing app or a holder that is not ready.
            val primaryInitialized = app != null && eri?.isReady() == true
            if (!primaryInitialized) {
                val stepLogger = LogCategory.default
                if (stepLogger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null, LogFormatter.format(stepLogger, null),
                        "checkInitialization(), initializePrimary stopped"
                    )
                }
                return
            }

            // if we already run secondary init, stop any other steps
            if (PointGeocachingData.state.value == PointGeocachingData.INITIALIZING_SECONDARY) {
                val stepLogger = LogCategory.default
                if (stepLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(stepLogger, null),
                        "checkInitialization(), secondary init already runs"
                    )
                }
                return
            }

            // check if we can do secondary init
            if (!app!!.errorHolder.isStarted()) {
                val stepLogger = LogCategory.default
                if (stepLogger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null, LogFormatter.format(stepLogger, null),
                        "checkInitialization(), start screen required, init stopped, current act: " +
                                ActivityTracker.instance.currentActivity()
                    )
                }
                return
            }

            // initialize secondary steps here
            app.errorHolder.initializeSecondary()
        }
    }
}
