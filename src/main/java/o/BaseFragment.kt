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

    /** The screen hosting the fragment (as [hostActivity]). */
    val baseActivity: BaseActivity?
        get() = hostActivity

    /** The fragment may be closed by a swipe. */
    var isSwipeAllowed: Boolean = false

    /** The fragment's arguments, null if it has none. */
    val argumentsOrNull: android.os.Bundle?
        get() = arguments

    /** The fragment's arguments; throws when it has none. */
    val requiredArguments: android.os.Bundle
        get() = requireArguments()

    /** A result of a screen started for one, that the fragment does not handle itself. */
    open fun handleActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {}
}
