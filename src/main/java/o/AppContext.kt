package o

import android.app.Application
import android.content.Context
import common.AppHolder

/**
 * Access to the application context (held by [AppHolder]) and the current activity.
 */
object AppContext {

    // application set at start
    private val application: Application?
        get() = if (AppHolder.isSet()) AppHolder.application else null

    /**
     * Context of the application.
     */
    @JvmStatic
    val context: Context
        get() = application ?: throw IllegalStateException("AppContext not initialized")

    /**
     * Activity that is currently created or resumed, `null` if none.
     */
    @JvmStatic
    var currentActivity: ActivityBase? = null

    /**
     * Set the application, called once on start.
     */
    @JvmStatic
    fun init(app: Application) {
        AppHolder.application = app
        ContextHolder.context = app
    }

    /**
     * `true` once the application is set.
     */
    @JvmStatic
    fun isReady(): Boolean = application != null

    /**
     * Context of the application.
     */
    @JvmStatic
    fun get(): Context = context

    /**
     * Content of the main map.
     */
    @JvmStatic
    fun mapContent(): MapContent = MapContent.instance

    /** The map's content (same as [mapContent]), as the settings name it. */
    fun mapHolder(): MapContent = MapContent.instance

    /**
     * Main activity of the application, attached to [AppCore], `null` if none.
     */
    @JvmStatic
    fun getMainActivity(): ActivityBase? = AppCore.getMainActivity() as? ActivityBase

    /**
     * Provider of the project's own items of the close dialog; adds none until the project sets
     * one.
     */
    @JvmStatic
    var closeItemsProvider: CloseItemsProvider = CloseItemsProvider { }

    /**
     * Running navigation of the application.
     */
    @JvmStatic
    fun getNavigation(): Navigation = Navigation

    /**
     * Guidance of the application.
     */
    @JvmStatic
    val guidance: GuidanceManager = GuidanceManager()

    /**
     * Drop references to activities.
     */
    @JvmStatic
    fun reset() {
        currentActivity = null
    }
}
