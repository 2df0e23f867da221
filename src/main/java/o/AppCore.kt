package o

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/**
 * Core of the running application: the main activity attached to it.
 */
object AppCore {

    // attached main activity
    private var mainActivity: WeakReference<CustomActivity>? = null

    /**
     * Attach the main activity; it stays attached until it is destroyed.
     */
    fun attach(activity: CustomActivity) {
        mainActivity = WeakReference(activity)
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                if (mainActivity?.get() === activity) {
                    mainActivity = null
                }
            }
        })
    }

    /**
     * Main activity that is attached, `null` if none.
     */
    fun getMainActivity(): CustomActivity? = mainActivity?.get()

    /**
     * Content of the main map.
     */
    fun mapContent(): MapContent = AppContext.mapContent()

    /**
     * Guidance of the application.
     */
    fun guidance(): GuidanceManager = AppContext.guidance

    private val backups by lazy { app.BackupRegistry() }

    /**
     * Items of the application's data a backup holds.
     */
    fun backupRegistry(): app.BackupRegistry = backups

    /**
     * Activity the user sees, `null` if none.
     */
    fun currentActivity(): BaseActivity? = ActivityProvider.currentActivity()

    fun get(): AppCore = this

    /** Context of the application. */
    fun context(): android.content.Context = AppContext.get()

    /** The user touched [activity]; nothing of the build counts idle time (o/IdleTimeCounter.java stays out). */
    fun onUserInteraction(activity: CoreActivity) {}

    /** Images can be loaded: the root folder of the application's data can be read. */
    fun mediaEnabled(): Boolean = AppStorage.rootDir()?.canRead() == true
    fun instance(): AppCore = this
    fun screens(): Screens = Screens
    object Screens { fun exitApplication(activity: android.app.Activity) = AppControl.exit(activity) }
    /** Initializer of the running application. */
    fun initManager(): app.AppInitializer = app.AppInitializer.current ?: error("no initializer")
    fun isSecondaryInitValid(): Boolean = app.AppInitializer.current?.isSecondaryFinishedOk == true
    /** The start screen is passed: the secondary initialization runs, the application is up. */
    fun initialize(screen: android.app.Activity, intentActivity: android.content.Intent?, startTimeout: Long, startInitTimeout: Long) {
        app.AppInitializer.current?.ensureSecondaryStarted()
        AppLifecycleState.update(AppLifecycleState.INITIALIZED_TERTIARY)
    }
}
