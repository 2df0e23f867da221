package o

import android.app.Activity
import android.content.Context
import androidx.fragment.app.DialogFragment
import java.lang.ref.WeakReference

/**
 * Gives code outside the screens the activity the user sees now, and the main screen of the app.
 * The current activity is the one [ActivityBase] keeps in [AppContext].
 */
object ActivityProvider {

    // main screen of the app, while it exists
    private var mainActivity: WeakReference<BaseActivity>? = null

    /**
     * This provider, for callers that ask for an instance.
     */
    val instance: ActivityProvider
        get() = this

    /**
     * This provider, for callers that ask for an instance.
     */
    @JvmStatic
    fun instance(): ActivityProvider = this

    /**
     * The activity the user sees now, if any.
     */
    @JvmStatic
    fun currentActivity(): BaseActivity? = AppContext.currentActivity as? BaseActivity

    @JvmStatic
    fun getCurrentActivity(): BaseActivity? = currentActivity()

    @JvmStatic
    fun current(): BaseActivity? = currentActivity()

    @JvmStatic
    fun getCurrent(): BaseActivity? = currentActivity()

    @JvmStatic
    fun get(): BaseActivity? = currentActivity()

    @JvmStatic
    fun getActivity(): Activity? = currentActivity()

    /**
     * `true` when an activity of the app is shown now.
     */
    @JvmStatic
    fun isActivityVisible(): Boolean = currentActivity()?.isActivityVisible() == true

    /**
     * Context to work with: the current activity, or the application when no activity is shown.
     */
    @JvmStatic
    fun currentContext(): Context = currentActivity() ?: AppContext.context

    @JvmStatic
    fun getContext(): Context = currentContext()

    /**
     * Registers [activity] as the main screen of the app (null when it goes away).
     */
    @JvmStatic
    fun setMainActivity(activity: BaseActivity?) {
        mainActivity = activity?.let { WeakReference(it) }
    }

    /**
     * The main screen of the app: the one registered, or the current activity when it is a main
     * screen.
     */
    @JvmStatic
    fun getMainActivity(): BaseActivity? {
        mainActivity?.get()?.takeUnless { it.isDestroyed }?.let { return it }
        return currentActivity()?.takeIf { it is MainActivityHost }
    }

    /**
     * Shows [dialog] over the current activity, when there is one able to hold it.
     */
    fun show(dialog: DialogFragment, tag: String) {
        currentActivity()?.showDialogFragment(dialog, tag)
    }
}
