package o

import android.content.Context

/**
 * Holder of the application context, set when the application starts.
 */
object ContextHolder {

    /**
     * Context of the application.
     */
    lateinit var context: Context

    /** Context of the application. */
    fun get(): Context = context

    /** Keep [ctx]'s application context when none is set yet (a service started before the app). */
    fun attach(ctx: Context) { if (!::context.isInitialized) context = ctx.applicationContext }

    /** This holder, for callers that reach it as an instance. */
    val instance: ContextHolder
        get() = this

    /** The activity the user sees now, else the application's context (null before start). */
    fun instance(): Context? = currentActivity ?: if (::context.isInitialized) context else null

    /** The activity the user sees now. */
    val currentActivity: BaseActivity?
        get() = AppContext.currentActivity() as? BaseActivity

    /** The activity the user sees now ([currentActivity]). */
    fun currentActivity(): BaseActivity? = currentActivity

    /** An activity of the app is current and visible (started). */
    fun hasForegroundActivity(): Boolean = AppContext.currentActivity()?.isActivityVisible() == true

    /** Context of the application (as the application state gives it). */
    fun appContext(): Context = AppState.context
}
