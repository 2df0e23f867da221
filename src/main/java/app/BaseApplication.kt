package app

import android.app.Application
import common.CustomDialog
import o.AppContext

/**
 * Base of the application class: sets the application context, creates the configuration and the
 * lifecycle handler of the project's application and starts it.
 */
abstract class BaseApplication : Application() {

    /**
     * Handler of the activities' lifecycle, `null` until created on start.
     */
    var lifecycleHandler: LifecycleHandler? = null
        private set

    override fun onCreate() {
        super.onCreate()

        // application context for the whole app
        AppContext.init(this)

        // project's own configuration and start
        val hooks = this as? AppConfig.Hooks ?: return
        ResourceProvider.setConfig(hooks.createConfiguration())
        lifecycleHandler = hooks.createLifecycleHandler().also {
            registerActivityLifecycleCallbacks(it)
        }
        hooks.onAppStart()
    }

    /**
     * Create the initializer of the application.
     */
    abstract fun createAppInitializer(): AppInitializer

    /**
     * Called during primary initialization, once the application context is available.
     */
    open fun onContextAvailable() {
    }

    /**
     * Called during primary initialization to set up the application's singletons.
     */
    open fun initSingletons() {
    }

    /**
     * Called for each dialog of the application once it is created.
     */
    open fun onDialogCreated(dialog: CustomDialog) {
    }

    /**
     * Called when the first activity of the application starts.
     */
    open fun onResume() {
    }

    /**
     * Called when the last started activity of the application stops.
     */
    open fun onPause() {
    }

    /**
     * Resource ID of the style with given name, `0` if no such style exists.
     */
    open fun getThemeResource(theme: String): Int {
        return resources.getIdentifier(theme, "style", packageName)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        (this as? AppConfig.Hooks)?.onTrimMemory(level)
        org.greenrobot.eventbus.EventBus.getDefault().post(o.MemoryEvents.MemoryEvent(level))
    }
}
