package o

import androidx.fragment.app.Fragment

/**
 * Base of the app's fragments: gives the hosting screen and hooks for the back key and for the
 * fragment being stopped.
 */
abstract class BaseFragment : Fragment() {

    /** The screen hosting the fragment, null while it's not attached to one. */
    val hostActivity: BaseActivity?
        get() = activity as? BaseActivity

    /** The screen hosting the fragment; throws when it's not attached to a [BaseActivity]. */
    fun requireHostActivity(): BaseActivity {
        return requireActivity() as BaseActivity
    }

    /**
     * Back key pressed while the fragment is shown.
     * @return true when the fragment handled it
     */
    open fun onBackPressed(): Boolean = false

    /** Called from [onStop], after the fragment stopped. */
    open fun onStop2() {}

    override fun onStop() {
        super.onStop()
        onStop2()
    }
}
