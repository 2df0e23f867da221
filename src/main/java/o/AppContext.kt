package o

import android.app.Application
import android.content.Context

/**
 * Access to the application context and the current activity.
 */
object AppContext {

    // application set at start
    private var application: Application? = null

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
        application = app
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
     * Drop references to activities.
     */
    @JvmStatic
    fun reset() {
        currentActivity = null
    }
}
