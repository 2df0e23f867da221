/*
 * Builds a two-pane settings screen: a SlidingPaneLayout holding a header pane and a detail pane,
 * each a FragmentContainerView. onCreateView adds the header fragment that the subclass supplies.
 * On a fresh start, onActivityCreated fills the detail pane from the first header preference that
 * names a fragment. A back callback closes the open pane. Its enabled state follows the first
 * layout, panel open and close events, and the child back stack.
 */
package o

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.findViewTreeOnBackPressedDispatcherOwner
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.R
import androidx.slidingpanelayout.widget.SlidingPaneLayout

internal abstract class BasePreferenceFragment : Fragment(),
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Set in onViewCreated; the later !! uses rely on that having happened before any listener
     * fires.
     */
    private var backPressedCallback: OnBackPressedCallback? = null

    /**
     * Works only while the view exists, since requireView throws otherwise; the cast holds because
     * onCreateView returns a SlidingPaneLayout.
     */
    val slidingPaneLayout: SlidingPaneLayout
        get() = requireView() as SlidingPaneLayout

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Making this the parent manager's primary navigation fragment lets back-stack pops made
        // through the parent reach this fragment's child manager; commit runs asynchronously.
        val transaction = parentFragmentManager.beginTransaction()
        transaction.setPrimaryNavigationFragment(this)
        transaction.commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = buildSlidingPaneLayout(inflater)
        // After a configuration change the child manager restores the header fragment itself, so
        // adding it again would create a duplicate.
        if (childFragmentManager.findFragmentById(R.id.preferences_header) == null) {
            val headerFragment = getHeaderFragment()
            val transaction = childFragmentManager.beginTransaction()
            transaction.setReorderingAllowed(true)
            transaction.add(R.id.preferences_header, headerFragment)
            transaction.commit()
        }
        // Locking stops the user from swiping the panes; they then move only from code such as
        // closePane.
        rootView.lockMode = SlidingPaneLayout.LOCK_MODE_LOCKED
        return rootView
    }

    private fun buildSlidingPaneLayout(inflater: LayoutInflater): SlidingPaneLayout {
        val rootView = SlidingPaneLayout(inflater.context)
        // The header and detail ids below are what findFragmentById and the transactions use to
        // find each pane.
        rootView.id = R.id.preferences_sliding_pane_layout

        val headerContainer = FragmentContainerView(inflater.context)
        headerContainer.id = R.id.preferences_header
        val headerWidth = resources.getDimensionPixelSize(R.dimen.preferences_header_width)
        val headerLayoutParams =
            SlidingPaneLayout.LayoutParams(headerWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        // The weights share out extra width when both panes fit side by side.
        headerLayoutParams.weight = resources.getInteger(R.integer.preferences_header_pane_weight).toFloat()
        rootView.addView(headerContainer, headerLayoutParams)

        val detailContainer = FragmentContainerView(inflater.context)
        detailContainer.id = R.id.preferences_detail
        val detailWidth = resources.getDimensionPixelSize(R.dimen.preferences_detail_width)
        val detailLayoutParams =
            SlidingPaneLayout.LayoutParams(detailWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        detailLayoutParams.weight = resources.getInteger(R.integer.preferences_detail_pane_weight).toFloat()
        rootView.addView(detailContainer, detailLayoutParams)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The callback's constructor registers a panel slide listener on the view, so it can only
        // be built once the view exists.
        backPressedCallback = SlidingPaneBackCallback(this)

        val paneView: View = slidingPaneLayout
        // isSlideable and isOpen mean something only after layout, so it reads them now or waits
        // for the next layout; back is handled only when the panes overlap and the detail pane is
        // open.
        if (ViewCompat.isLaidOut(paneView) && !paneView.isLayoutRequested) {
            backPressedCallback!!.isEnabled =
                slidingPaneLayout.isSlideable && slidingPaneLayout.isOpen
        } else {
            paneView.addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removing itself makes this a one-shot check after the first layout.
                        v.removeOnLayoutChangeListener(this)
                        backPressedCallback!!.isEnabled = slidingPaneLayout.isSlideable &&
                                slidingPaneLayout.isOpen
                    }
                })
        }

        // Back handling is only needed while the child back stack is empty
        childFragmentManager.addOnBackStackChangedListener {
            // Every back stack change overwrites the pane-based state, setting it only from
            // whether the count is zero.
            backPressedCallback!!.isEnabled = childFragmentManager.backStackEntryCount == 0
        }

        // Tied to viewLifecycleOwner, so it is removed when the view is destroyed; nothing is
        // registered if no dispatcher owner is found.
        view.findViewTreeOnBackPressedDispatcherOwner()?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner, backPressedCallback!!
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // On restore the child manager brings back the detail fragment itself, so it is created
        // only on a fresh start.
        if (savedInstanceState == null) {
            // A null result leaves the detail pane empty.
            createDetailFragment()?.let {
                val transaction = childFragmentManager.beginTransaction()
                transaction.setReorderingAllowed(true)
                transaction.replace(R.id.preferences_detail, it)
                transaction.commit()
            }
        }
    }

    /**
     * Scans the screen's direct children in order and returns the first one with a fragment class
     * name, built through the fragment factory. For example, [A without a fragment, B naming
     * "x.Y"] gives a Y that carries B's extras. The cast throws if no header fragment is found.
     */
    open fun createDetailFragment(): Fragment? {
        val preferenceFragment = childFragmentManager
            .findFragmentById(R.id.preferences_header) as PreferenceFragmentCompat
        // An empty screen returns null at once.
        if (preferenceFragment.preferenceScreen.preferenceCount <= 0) {
            return null
        }
        for (preferenceIndex in 0 until preferenceFragment.preferenceScreen.preferenceCount) {
            val preference = preferenceFragment.preferenceScreen.getPreference(
                preferenceIndex
            )
            if (preference.fragment == null) {
                continue
            }
            return preference.fragment?.let {
                childFragmentManager.fragmentFactory.instantiate(
                    requireContext().classLoader, it
                )
            }?.apply {
                // The preference's extras Bundle becomes the new fragment's arguments.
                arguments = preference.extras
            }
        }
        return null
    }

    /**
     * Called only when no header fragment exists yet in the child manager.
     */
    abstract fun getHeaderFragment(): PreferenceFragmentCompat

    /**
     * Starts enabled, but onViewCreated corrects the state right away.
     */
    private class SlidingPaneBackCallback(
        private val fragment: BasePreferenceFragment
    ) : OnBackPressedCallback(true), SlidingPaneLayout.PanelSlideListener {

        init {
            fragment.slidingPaneLayout.addPanelSlideListener(this)
        }

        override fun handleOnBackPressed() {
            // Closing the pane fires onPanelClosed, which disables this callback, so the next back
            // press goes to other handlers.
            fragment.slidingPaneLayout.closePane()
        }

        override fun onPanelOpened(panel: View) {
            isEnabled = true
        }

        override fun onPanelClosed(panel: View) {
            isEnabled = false
        }

        override fun onPanelSlide(panel: View, slideOffset: Float) {
            // No-op
        }
    }
}
