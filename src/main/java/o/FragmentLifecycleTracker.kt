package o

import androidx.fragment.app.Fragment
import app.Logger4

/**
 * Record of the lifecycle changes of the app's fragments: the last fragment that changed and its
 * state, written to the log (it tells what was on screen when a problem is reported).
 */
object FragmentLifecycleTracker {

    /** Class name and state of the fragment that changed last, empty before any change. */
    @Volatile
    var lastChange: String = ""
        private set

    /** [fragment] moved to a new lifecycle state. */
    @JvmStatic
    fun onLifecycleChanged(fragment: Fragment) {
        lastChange = fragment.javaClass.name + ": " + fragment.lifecycle.currentState
        Logger4.d("onLifecycleChanged($lastChange)")
    }
}
