package app

import android.app.Activity
import androidx.lifecycle.Lifecycle
import org.greenrobot.eventbus.EventBus

/**
 * Events of the application posted on the application's event bus.
 */
object AppEvents {

    /** Primary initialization started. */
    const val INITIALIZING_PRIMARY = "INITIALIZING_PRIMARY"

    /** Primary initialization finished. */
    const val INITIALIZED_PRIMARY = "INITIALIZED_PRIMARY"

    /** Secondary initialization finished successfully. */
    const val INITIALIZED_SECONDARY = "INITIALIZED_SECONDARY"

    /** Base of the application's events; a subscriber of it keeps an object registered on the bus. */
    open class Event

    /**
     * Lifecycle callback of an activity.
     *
     * @param activity activity the callback belongs to
     * @param event lifecycle event of the callback
     */
    class ActivityEvent(val activity: Activity, val event: Lifecycle.Event)

    /** A screen is asked to start the request [code] (see o.RequestLauncher). */
    class Request(private val code: Long) {
        fun code(): Long = code
    }

    /**
     * The language of the app was set (language setting value, e.g. "default" or "de").
     */
    class LanguageChangedEvent(val language: String)

    /** A theme changed; [source] tells which (the app's holder o.AppHolder, or o.ThemeNotifier for the dark theme). */
    class ThemeChangedEvent(val source: Any?)

    /**
     * Post an event on the application's event bus.
     */
    @JvmStatic
    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }

    /** The screen is to be locked (o.DragToUnlockView covers it when the setting allows). */
    class ScreenLockEvent

    /** Storage access may have changed, after the request [code] returned. */
    class StorageEvent(val code: Int)
}
