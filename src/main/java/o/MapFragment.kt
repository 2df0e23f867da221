/*
 * Hosts a MapScreenView inside a plain FrameLayout and ties a MapContent to the fragment's
 * lifecycle. The view is created lazily on start and attached to the content, deactivated on stop,
 * and detached when the view or fragment is destroyed. Content is created on demand from
 * AppContext and destroyed with the view, or supplied through setMapContent and then left alive in
 * onDestroyView. Actions queued by runWhenReady run on the next onSessionReady while a view
 * exists; the Factory functions build the fragment, store the target view's size as arguments and
 * commit a replace transaction.
 */
package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.Logger4

/**
 * Basic fragment for map view.
 *
 */
class MapFragment : BaseFragment(), SessionCallbacks {

    /**
     * Set in onCreateView; ensureMapView needs it, so the map view can only be built after the
     * view exists.
     */
    private lateinit var container: FrameLayout
    private var mapView : MapScreenView? = null
    /**
     * Kept so a value set before the map view exists is applied when ensureMapView builds it.
     */
    private var interactive = true
    private var storeItemsListener: StoreItemsListener = ClearingMapListener()
    private var content: MapContent? = null
    /**
     * True when content came from setMapContent, so onDestroyView leaves destroying it to the
     * caller.
     */
    private var customContent = false
    /**
     * Accessed only inside synchronized blocks on the list itself.
     */
    private val pendingActions = mutableListOf<() -> Unit>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Width matches the parent, height wraps content; the map view inside fills this frame.
        return FrameLayout(inflater.context).apply {
            this@MapFragment.container = this
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Builds the view at most once per view lifetime; onDestroyView clears it so a new one is
     * built on the next start.
     */
    private fun ensureMapView() {
        if (mapView != null) {
            return
        }
        mapView = MapScreenView(requireContext(), mapContent()).apply {
            setBasicComponents(false)
        }
        // Re-applies the stored interactive flag and listener to the fresh view.
        setInteractive(interactive)
        setStoreListener(storeItemsListener)
        container.addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onStart() {
        super<BaseFragment>.onStart()
        ensureMapView()
        // The !! cannot fail here because ensureMapView has just set the view.
        mapContent().attach(mapView!!, this)
    }

    override fun onStop() {
        super<BaseFragment>.onStop()
        // Relies on onStart having created the view during this view lifetime.
        mapContent().deactivate(mapView!!, this)
    }

    override fun onStop2() {
        super.onStop2()
        // Without a view, nothing is handed to attachToNew.
        mapView?.let {
            mapContent().attachToNew(it, this)
        }
    }

    override fun onDestroy() {
        super<BaseFragment>.onDestroy()
        mapView?.let {
            content?.detach(it)
        }
        // Shared map resources are released only when the activity itself is finishing, not when
        // just this fragment goes away.
        if (requireActivity().isFinishing) {
            MapResources.release()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches before dropping the reference, then destroys the content only if the fragment
        // created it; clearing content makes the next mapContent call create a fresh one.
        mapView?.let {
            content?.detach(it)
        }
        mapView = null
        if (!customContent) {
            content?.onDestroy()
        }
        content = null
    }

    /**
     * Lazily creates content with the app's item manager and marks it as owned by the fragment.
     */
    fun mapContent(): MapContent {
        if (content == null) {
            content = AppContext.getInstance().createMapContent().apply {
                setItemManager(AppContext.getMapItemManager())
            }
            customContent = false
        }

        return content!!
    }

    fun setMapContent(content: MapContent?) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "setMapContentCustom($content), current: ${this.content}, state: ${lifecycle.currentState}")
        }
        if (this.content != null) {
            // Replacing content is allowed only before the fragment is started; the previous
            // content is destroyed whether it was custom or not.
            if (lifecycle.currentState >= Lifecycle.State.STARTED) {
                throw IllegalStateException("Map content already exists and fragment is visible (${lifecycle.currentState})")
            }
            this.content!!.onDestroy()
        }
        // Passing null still sets the custom flag, but the next mapContent call then creates
        // content and resets the flag to false.
        this.content = content
        customContent = true
    }

    /**
     * Get component with [MapScreenView]. If view don't exists because, view was not created, throws exception,
     * it's not possible to get [MapScreenView] in this moment.
     */
    fun mapView(): MapScreenView {
        return mapView ?: throw UnsupportedOperationException("Request on MapView called too early")
    }

    fun setInteractive(enabled: Boolean) {
        interactive = enabled
        mapView?.isEnabled = enabled
        // Reads the field just set, so both properties get the same value.
        mapView?.isClickable = interactive
    }

    fun setStoreListener(listener: StoreItemsListener) {
        storeItemsListener = listener
        mapView?.setStoreItemsListener(listener)
    }

    fun runWhenReady(action: () -> Unit) {
        synchronized(pendingActions) {
            pendingActions.add(action)
            // Each queued action also triggers a refresh request on the content, done while
            // holding the lock.
            mapContent().requestRefresh()
        }
    }

    override fun onSessionReady() {
        // While no view exists, queued actions stay in the list for a later call.
        if (mapView == null) {
            return
        }
        synchronized(pendingActions) {
            // Actions run in queue order, each once, then the queue is emptied.
            pendingActions.forEach { it() }
            pendingActions.clear()
        }
    }

    /**
     * The remaining session callbacks are accepted without any reaction.
     */
    override fun onLocationUpdated(location: Location2, isMaster: Boolean) {
    }

    override fun onTouchStateChanged(isActive: Boolean, byUser: Boolean) {
    }

    override fun onLayerVisibility(enabled: Boolean) {
    }

    override fun onInteractiveChanged(interactive: Boolean) {
    }

    override fun onMapLoaded() {
    }

    override fun onMapUnloaded() {
    }

    /** Runs [action] once the map is ready (as [runWhenReady]). */
    fun setOnReady(action: () -> Unit) = runWhenReady(action)

    /** Shows or hides the map's view. */
    fun setVisible(visible: Boolean) {
        // Before onCreateView or after the view is destroyed, view is null and nothing changes.
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Content of the map (as [mapContent]), as the store's map page asks for it. */
    fun getMapContent(): MapContent = mapContent()

    /** Content of the map (as [mapContent]). */
    fun content(): MapContent = mapContent()

    companion object Factory {

        /**
         * Create a [MapFragment] with its own content in [activity] at [id]; [callbacks] hear when
         * its map is ready.
         */
        fun create(activity: FragmentActivity, id: Int, callbacks: SessionCallbacks): MapFragment {
            // Passing null makes setMapContent mark the content custom, but mapContent() below
            // then creates content and resets the flag, so this fragment owns it and the callbacks
            // are registered on it.
            val fragment = createWithLayout(activity, id, null)
            fragment.mapContent().addSessionCallbacks(callbacks)
            return fragment
        }

        /**
         * Create and prepare [MapFragment] in the activity [layout] at [id].
         *
         * @param layout parent layout
         * @param id id of element where map view should be placed
         */
        fun createWithLayout(layout: FragmentActivity, id: Int, content: MapContent?): MapFragment {
            val fragment = MapFragment().apply {
                // Safe against the started-state check because a new fragment has not started yet.
                setMapContent(content)
                val view = layout.findViewById<View>(id)
                arguments = Bundle().apply {
                    // Size is read at call time; a view not yet laid out reports 0 for both.
                    putInt("width", view.width)
                    putInt("height", view.height)
                }
            }

            val transaction = layout.supportFragmentManager.beginTransaction()
            // commit runs later, so the returned fragment has no view yet and mapView() throws
            // until it is created.
            transaction.replace(id, fragment).commit()
            return fragment
        }

        /**
         * Create and prepare [MapFragment] with assigned fragment and [id].
         *
         * @param fragment parent fragment
         * @param id id of element where map view should be placed
         */
        fun createInFragment(fragment: Fragment, id: Int, content: MapContent?): MapFragment {
            val mapFragment = MapFragment().apply {
                setMapContent(content)
                // requireView throws when the parent fragment has no view at this moment.
                val view = fragment.requireView().findViewById<View>(id)
                arguments = Bundle().apply {
                    putInt("width", view.width)
                    putInt("height", view.height)
                }
            }

            val transaction = fragment.childFragmentManager.beginTransaction()
            transaction.replace(id, mapFragment).commit()
            return mapFragment
        }

        fun createWithObjectFilter(layout: FragmentActivity, id: Int, filter: ObjectFilter?): MapFragment {
            val fragment = MapFragment().apply {
                // Content is created by mapContent, so the fragment owns it; the !! throws when
                // filter is null.
                val content = mapContent()
                content.setObjectFilter(filter!!)
                val view = layout.findViewById<View>(id)
                arguments = Bundle().apply {
                    putInt("width", view.width)
                    putInt("height", view.height)
                }
            }

            val transaction = layout.supportFragmentManager.beginTransaction()
            transaction.replace(id, fragment).commit()
            return fragment
        }

        fun createForView(fragment: Fragment, view: View, content: MapContent?) : MapFragment {
            val mapFragment = MapFragment().apply {
                setMapContent(content)
                arguments = Bundle().apply {
                    putInt("width", view.width)
                    putInt("height", view.height)
                }
            }

            val transaction = fragment.childFragmentManager.beginTransaction()
            // The view's id serves as the container, so the view needs one that the child fragment
            // manager can find.
            transaction.replace(view.id, mapFragment).commit()
            return mapFragment
        }

    }

}
