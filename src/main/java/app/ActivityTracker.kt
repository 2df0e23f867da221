package app

import android.content.Intent
import o.ActivityBase
import o.BaseActivity

/**
 * Keeps the activity of the application that was most recently created, started or resumed.
 */
object ActivityTracker {

    // current activity
    @Volatile
    private var current: ActivityBase? = null

    /**
     * Set the current activity, `null` when none is current anymore.
     */
    @JvmStatic
    fun track(activity: ActivityBase?) {
        current = activity
    }

    /**
     * Current activity, `null` if none.
     */
    @JvmStatic
    fun getCurrent(): ActivityBase? = current

    /** The [activity] ends: no activity is current anymore when it was the current one. */
    @JvmStatic
    fun clear(activity: ActivityBase) {
        if (current === activity) {
            current = null
        }
    }

    /** The [activity] was created: it becomes the current one when it is one of the application's. */
    @JvmStatic
    fun onCreated(activity: android.app.Activity) { if (activity is ActivityBase) track(activity) }

    /** The current activity when it is the main screen, else null. */
    fun getMainActivity(): o.HostActivity? = current as? o.HostActivity

    /** Same as [getCurrent]. */
    @JvmStatic
    fun current(): ActivityBase? = current

    /**
     * Current activity if it is one of the application's screens ([BaseActivity]), `null` if not.
     */
    @JvmStatic
    fun currentActivity(): BaseActivity? = current as? BaseActivity

    /**
     * Parts of the application the screens reach through the tracker.
     */
    @JvmStatic
    fun appComponents(): AppComponents = AppComponents

    object AppComponents {

        /** Navigation to the licence screen. */
        fun licenseNavigation(): LicenseNavigation = LicenseNavigation
    }

    object LicenseNavigation {

        /**
         * Open the licence screen: the start of the application, which asks for a licence while
         * one is required at start.
         */
        fun openLicenseScreen(activity: BaseActivity) {
            val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    /**
     * True while a screen of the application is current (the app runs in the foreground or
     * keeps a screen).
     */
    @JvmStatic
    fun isRunning(): Boolean = current != null

    /** The tracker itself, for callers that reach it as an instance. */
    val instance: ActivityTracker
        get() = this

    /** The current activity, if it is a [BaseActivity]. */
    val currentActivity: BaseActivity?
        get() = currentActivity()
}
