package common

import android.app.Activity
import android.os.StrictMode
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException
import app.Logger4

/** Relaxing the thread policy of the main thread for short disk work. */
object StrictModeHelper {

    /** Lets the current thread read the disk (returns the policy before). */
    @JvmStatic
    fun allowDiskReads(): StrictMode.ThreadPolicy = StrictMode.allowThreadDiskReads()
}

/** Moving rows of a list by dragging them. */
class DragHelper private constructor() {

    /** Told of a row moved by dragging and of the drag's state. */
    interface DragCallback {
        fun onMove(fromPosition: Int, toPosition: Int): Boolean
        fun onDragStateChanged(actionState: Int, v: View?, beingDragged: Boolean)
    }
}

/** Registration of screens at the app's event bus. */
class EventBusRegistry private constructor() {
    companion object {

        /**
         * Registers [subscriber] once; a class without event methods is not registered. A screen
         * (a lifecycle owner) is unregistered when it is destroyed.
         */
        @JvmStatic
        fun register(subscriber: Any) {
            val bus = EventBus.getDefault()
            if (bus.isRegistered(subscriber)) return
            try {
                bus.register(subscriber)
            } catch (e: EventBusException) {
                Logger4.d("EventBusRegistry", "register($subscriber), no event methods")
                return
            }
            (subscriber as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    if (bus.isRegistered(subscriber)) bus.unregister(subscriber)
                }
            })
        }
    }
}

/** Actions the user asks for on a screen, run there. */
class ActionDispatcher private constructor() {

    /** Runs [action], the user's request [key] on [activity]. */
    fun dispatch(key: String, activity: Activity, action: () -> Unit) {
        Logger4.d("ActionDispatcher", "dispatch($key)")
        action()
    }

    companion object {
        private val instance = ActionDispatcher()

        @JvmStatic
        fun getInstance(): ActionDispatcher = instance
    }
}

/** Opening of the settings screen at one of its pages. */
object SettingsLauncher {

    /** Opens the settings screen ([SettingsScreen]) at [page]. */
    @JvmStatic
    fun openSettings(activity: Activity, page: Int) {
        SettingsScreen.show(activity, page)
    }
}

/** Checks of coordinates the user gave. */
object CoordinateValidator {

    /** A location with valid coordinates ([o.GeoMath.isValid]). */
    @JvmStatic
    fun isValid(loc: o.Location2?): Boolean = o.GeoMath.isValid(loc)
}
