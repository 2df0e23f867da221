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

    /** The screen hosting the fragment, null while it's not attached to one. */
    val activityCompat: androidx.fragment.app.FragmentActivity?
        get() = activity

    fun requireActivityCompat(): androidx.fragment.app.FragmentActivity = requireActivity()

    fun requireContextCompat(): android.content.Context = requireContext()

    /** Keep the fragment's instance across a re-creation of its screen. */
    @Suppress("DEPRECATION")
    fun setRetainFragment(retain: Boolean) {
        retainInstance = retain
    }

    /** The fragment is resumed or paused: its view is shown. */
    fun isResumedOrPaused(): Boolean = lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)

    /** The fragment is not shown: not started, or its screen is stopped. */
    fun isInBackground(): Boolean = !lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)

    /** Called from [onCreate]. */
    open fun onCreateFragment(savedInstanceState: android.os.Bundle?) {}

    /** Called from [onCreateView]: the fragment's view, or null for none. */
    open fun onCreateFragmentView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?,
                                  savedInstanceState: android.os.Bundle?): android.view.View? = null

    /** Called from [onStart], [onResume] and [onPause]. */
    open fun onStartFragment() {}
    open fun onResumeFragment() {}
    open fun onPauseFragment() {}

    /** A result of a screen this fragment started, called from [onActivityResult]. */
    open fun onFragmentResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {}

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateFragment(savedInstanceState)
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?,
                              savedInstanceState: android.os.Bundle?): android.view.View? =
        onCreateFragmentView(inflater, container, savedInstanceState)
            ?: super.onCreateView(inflater, container, savedInstanceState)

    override fun onStart() {
        super.onStart()
        onStartFragment()
    }

    override fun onResume() {
        super.onResume()
        onResumeFragment()
    }

    override fun onPause() {
        super.onPause()
        onPauseFragment()
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onFragmentResult(requestCode, resultCode, data)
    }
}
