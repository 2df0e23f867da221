package app
import o.AppInfo

import android.os.Process
import androidx.lifecycle.ProcessLifecycleOwner
import com.dradenia.android.library.core.utils.lifecycle.ApplicationObserver
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult
import o.ScreenMetrics
import o.ExtractorFactory
import common.AppVersion

/**
 * Application initializer. Runs the primary initialization and starts the secondary
 * initialization on demand.
 */
abstract class AppInitializer(
    private val context: BaseApplication
) {

    /**
     * The state moves from NOT_INITIALIZED to INITIALIZING to DONE, and only reset returns it to
     * NOT_INITIALIZED.
     */
    enum class InitState {
        NOT_INITIALIZED,
        INITIALIZING,
        DONE
    }

    companion object INSTANCE {

        /**
         * Initializer of the running application, `null` until attached.
         */
        @Volatile
        var current: AppInitializer? = null
            private set

        /**
         * Create the initializer of the application and run its primary initialization.
         *
         * @param app started application
         */
        fun attach(app: BaseApplication) {
            // the initializer belongs to its application: a new application gets a new one
            val initializer = current?.takeIf { it.context === app }
                    ?: app.createAppInitializer().also { current = it }
            initializer.initializePrivate()
        }
    }

    // current state of initialization
    private var state: InitState = InitState.NOT_INITIALIZED

    // instance of application secondary initializer
    private var secondaryInitializer: InitProcess? = null

    /**
     * Executes the primary initialization process.
     *
     * @return `true` if initialization finished or was already done, `false` if the
     * application process was killed
     */
    fun initializePrivate(): Boolean {
        synchronized(this) {

            // These two run on every call, even once initialization is done, because they sit
            // before the state check.
            AppVersion.init(context)

            DeviceInfo.init(context)

            // check if application was already initialized
            val curState = state
            // INITIALIZING also returns true. Because the lock is reentrant, a nested call on the
            // same thread during setup gets true before the state reaches DONE.
            if (curState != InitState.NOT_INITIALIZED) {
                return true
            }

            // print initial version information
            System.err.println(
                "initializePrivate(), version: " +
                "${AppInfo.versionName()}/" +
                "${AppInfo.versionCode()}/" +
                "${AppInfo.buildType()}"
            )

            // mark begin of primary initialization
            AppEvents.post(AppEvents.INITIALIZING_PRIMARY)

            // mark as initializing
            state = InitState.INITIALIZING

            LegacyResources
                .load(context)

            // missing resources mean that the application is being replaced, so kill
            // the process
            if (context.resources == null) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "app is replacing...kill")
                }
                Process.killProcess(Process.myPid())
                // The state stays INITIALIZING on this path, so any later call returns true
                // without repeating the setup.
                return false
            }

            StartupFlow
                .init()

            ScreenMetrics
                .init(context)

            AppLog
                .init()

            // register application lifecycle observer
            ProcessLifecycleOwner
                .get()
                .lifecycle
                .addObserver(
                    ApplicationObserver()
                )

            // register activity lifecycle callbacks
            context.registerActivityLifecycleCallbacks(ActivityLifecycleHandler())

            context.onContextAvailable()

            // The hook runs while the state is still INITIALIZING, so isInitialized reads false
            // inside it.
            onPrimaryInitialized()

            LegacyResources
                .load(context)

            context.initSingletons()

            StorageManager
                .init()

            FontManager
                .init(context)

            // post the network's changes on the event bus
            ExtractorFactory
                .obtain()

            // mark as initialized
            finishInitialize()

            return true
        }
    }

    /**
     * Here we are if initializing process finished successfully.
     */
    open fun finishInitialize() {
        // Overrides must keep this assignment, or isInitialized stays false while
        // initializePrivate keeps returning true.
        state = InitState.DONE

        // mark end of primary initialization
        AppEvents.post(AppEvents.INITIALIZED_PRIMARY)
    }

    /**
     * If application was initialized.
     * @return `true` if application was previously initialized
     */
    val isInitialized: Boolean
        get() = (state == InitState.DONE)

    /** The same as [isInitialized]. */
    fun isFinished(): Boolean = isInitialized

    /**
     * Get information if secondary initialization registered to the instance was
     * finished successfully.
     * @return `true` if initialization was executed and successfully finished
     */
    val isSecondaryFinishedOk: Boolean
        get() = secondaryInitializer?.stateFlow?.value == InitProcess.State.FINISHED_OK

    /**
     * Check whether secondary initialization may start.
     * @return `true` if all currently required pages are [StartupPage.Loading] pages
     */
    fun maySecondaryInitializeStart(): Boolean {
        // list all required pages accordingly to the current flow
        val requiredPages: List<StartupPage> =
            StartupFlow
                .getRequiredPages()

        // log information
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logger, null),
                "maySecondaryInitializeStart(), required pages: ${requiredPages.joinToString()}"
            )
        }

        // An empty list also yields true. For example, [Loading] gives true, while [Loading, any
        // other page] gives false.
        return requiredPages.filter { it !is StartupPage.Loading }.isEmpty()
    }

    /**
     * Method that ensures the secondary initialization process is started.
     */
    fun ensureSecondaryStarted() {
        synchronized(this) {
            // get or create instance
            val instance = initProcessInstance

            // start only if not started yet
            if (instance.stateFlow.value == InitProcess.State.NO_STATE) {

                // run secondary init process
                instance.start()
            }
        }
    }

    /**
     * Initializes (if necessary) new process instance.
     *
     * @return instance of initialization
     */
    val initProcessInstance: InitProcess
        get() = synchronized(this) {
            // check existing process instance
            if (secondaryInitializer == null) {
                // Only the time spent in createSecondaryInitializer is measured. Starting the
                // instance is not included.
                val startTime = System.currentTimeMillis()
                secondaryInitializer = createSecondaryInitializer()

                AppLog
                    .getInstance()
                    .log(
                        "AppInitializerAco, getInitProcessInstance(), " +
                        "process created after " +
                        "${System.currentTimeMillis() - startTime}ms"
                    )
            }

            // This is non-null here because it was assigned above under the same lock.
            secondaryInitializer!!
        }

    /**
     * Create secondary initialized instance to further management.
     */
    open fun createSecondaryInitializer(): InitProcess {
        // Subclasses override this to supply their own initializer type.
        return InitProcess()
    }

    /**
     * Notify about finished secondary initialization.
     *
     * @param state set state of initialization ...
     * @param exception reason of the result, if any
     */
    fun onInitializeSecondaryDone(state: InitProcess.State, exception: ErrorResult?) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logger, null),
                "onInitializeSecondaryDone($state, $exception)"
            )
        }

        // in case of success
        if (state == InitProcess.State.FINISHED_OK) {
            // mark end of secondary initialization
            AppEvents.post(AppEvents.INITIALIZED_SECONDARY)

            // Any state other than FINISHED_OK is only logged, and neither the event nor this hook
            // fires.
            onSecondaryFinished()
        }
    }

    /**
     * Reset initializer state and drop the secondary initializer.
     */
    fun reset() {
        // After a reset, the next initializePrivate runs the whole sequence again, including
        // adding another lifecycle observer and another set of activity callbacks.
        state = InitState.NOT_INITIALIZED
        clearSecondaryInitializer()
    }

    /**
     * Clear secondary initializer.
     */
    fun clearSecondaryInitializer() {
        // The next initProcessInstance access then creates a new instance in NO_STATE, which
        // ensureSecondaryStarted will start.
        secondaryInitializer = null
    }

    /**
     * Called after successful end of secondary initialization.
     */
    open fun onSecondaryFinished() {}

    /**
     * Called during primary initialization, after lifecycle observers are registered.
     */
    open fun onPrimaryInitialized() {}

    /**
     * List of currently required pages.
     */
    abstract val pages: List<StartupPage>

    /** Pages the start screen may show, each while it is required. */
    open fun startScreenPages(): List<o.StartScreenPage> = emptyList()
}
