package com.dradenia.locus.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.A
import o.BaseActivity
import app.DefaultMapTouchHandler
import app.GeoLocation
import app.MapContent
import app.MapContentListener
import app.MapSource
import app.MapStack
import app.MapTouchHandler
import app.MapView
import com.dradenia.android.library.core.gui.FragmentEx
import o.u140u26a

/**
 * Combines fragment & map view. The map view is added in code as a child of a container
 * created by the fragment.
 */
class MapViewFragment : FragmentEx(), MapContentListener {

    // Core parts of the map
    private var mapContent: MapContent? = null
    private var mapView: MapView? = null
    /**
     * True only for content passed through setMapContent; Ӏ leaves such content unreleased.
     */
    private var contentOwned: Boolean = false
    private var container: FrameLayout? = null

    // Enables or disables interaction with the map
    private var mapEnabled: Boolean = true
    /**
     * The value is stored even without a view, so initMapView can apply it later.
     */
    fun setMapEnabled(enabled: Boolean) {
        mapEnabled = enabled
        mapView?.let {
            it.isEnabled = mapEnabled
            it.isClickable = mapEnabled
        }
    }

    /** Active touch handler for the map */
    private var touchHandler: MapTouchHandler = DefaultMapTouchHandler()

    fun setTouchHandler(handler: MapTouchHandler) {
        /** Hold onto handler if recreating view later */
        touchHandler = handler

        /** If view already created, pass to it */
        mapView?.setTouchHandler(handler)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        this.container = FrameLayout(inflater.context)
        // Height wraps content while the map view inside matches the parent.
        this.container!!.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

        return this.container
    }

    private fun initMapView() {
        if (mapView != null) {
            return
        }

        // The view must exist before the stored state is applied below, or those setters would
        // only update fields.
        mapView = MapView(ƚ(), getMapContent())

        /** Don't create additional parts of the map */
        mapView?.setBasicComponents(false)

        /** Apply the stored enabled state and touch handler */
        setMapEnabled(mapEnabled)
        setTouchHandler(touchHandler)

        // Requires onCreateView to have run, since container is created there.
        container!!.addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Any earlier content is released here, including content supplied earlier from outside.
     * Passing null stores null but still sets the flag; the next getMapContent then creates
     * content and clears it.
     */
    fun setMapContent(content: MapContent?) {
        /** Check if content already exists */
        mapContent?.let {
            /** If fragment is visible it's too late to change content */
            if (lifecycleState.ordinal >= u140u26a.ON_START.ordinal) {
                throw IllegalStateException("Map content already exists and fragment is visible")
            }

            /** Try to release */
            it.release()
        }

        /** Set and flag as supplied from outside */
        mapContent = content
        contentOwned = true
    }

    override fun ɪ() {
        super.ɪ()
        mapView?.let {
           getMapContent().stopView(it, this)
        }
    }

    override fun ʕ() {
        super.ʕ()
        /** Disconnect the view from the map content */
        getMapContent().detachView(mapView!!, this)
    }

    override fun ɨ() {
        super.ɨ()

        /** Create the map view if not done yet */
        initMapView()

        /** Attach the view to the map content */
        getMapContent().attachView(mapView!!, this)
    }

    override fun Ӏ() {
        super.Ӏ()

        /** Release the content only if it was created by this fragment */
        if (mapContent != null && !contentOwned) {
            mapContent!!.release()
        }
        mapContent = null
    }

    override fun ʔ() {
        super.ʔ()
        mapView?.let {
            getMapContent().releaseView(it)
            mapView = null
        }
        // The map stack is finished only when the whole activity is finishing, not on every view
        // teardown.
        if (requireActivity().isFinishing) {
            MapStack.finishMapStack()
        }
    }

    private val pendingActions: MutableList<() -> Unit> = mutableListOf()
    fun runWhenReady(runAfterInit: () -> Unit) {
        synchronized(pendingActions) {
            pendingActions.add(runAfterInit)
            getMapContent().requestRedraw()
        }
    }
    /**
     * While no map view exists, queued actions stay in the list. Once one exists, they run in the
     * order they were added and are then cleared.
     */
    override fun runPendingActions() {
        /** Check if the view is actually setup before continuing */
        val mapView = mapView?: return

        synchronized(pendingActions) {
            for (pendingAction in pendingActions) {
                pendingAction.invoke()
            }
            pendingActions.clear()
        }
    }

    // Location listener, if we're a location listener
    override fun onLocationChanged(newLoc: GeoLocation, changed: Boolean) {

    }

    /**
     * Throws until initMapView has created the view.
     */
    fun getMapView() = mapView
            ?: throw UnsupportedOperationException("Request on MapView called too early")


    // Lazily creates the map content and connects it to the map item manager
    fun getMapContent(): MapContent {
        if (mapContent == null) {
            mapContent = A.getMapCore().createMapContent()
            mapContent!!.setItemManager(A.getMapItemManager())
            // Content created here counts as this fragment's own and is released in Ӏ.
            contentOwned = false
        }
        return mapContent!!
    }


    companion object {
        /**
         * A null source throws here. The content comes from getMapContent, so this fragment
         * releases it in Ӏ.
         */
        fun attachToActivityWithSource(act: BaseActivity, i: Int, source: MapSource?): MapViewFragment {
            val mapFragment = MapViewFragment()

            val content = mapFragment.getMapContent()
            content.setSource(source!!)

            /** Pass the container size as arguments */
            val container = act.findViewById<View>(i)
            val args = Bundle()
            // Sizes are read at call time and are 0 if the container has not been laid out yet.
            args.putInt("width", container.width)
            args.putInt("height", container.height)
            mapFragment.arguments = args
            act.supportFragmentManager.beginTransaction().ɩ(i, mapFragment).ǃ()
            return mapFragment
        }

        fun attachToFragment(frag: Fragment, i: Int, content: MapContent?): MapViewFragment {
            val mapFragment = MapViewFragment()
            mapFragment.setMapContent(content)

            /** Pass the container size as arguments */
            val container = frag.requireView().findViewById<View>(i)
            val args = Bundle()
            args.putInt("width", container.width)
            args.putInt("height", container.height)
            mapFragment.arguments = args
            frag.ɟ().beginTransaction().ɩ(i, mapFragment).ǃ()
            return mapFragment
        }

        fun attachToActivity(act: BaseActivity, i: Int, content: MapContent?): MapViewFragment {
            val mapFragment = MapViewFragment()
            mapFragment.setMapContent(content)

            /** Pass the container size as arguments */
            val container = act.findViewById<View>(i)
            val args = Bundle()
            args.putInt("width", container.width)
            args.putInt("height", container.height)
            mapFragment.arguments = args
            act.supportFragmentManager.beginTransaction().ɩ(i, mapFragment).ǃ()
            return mapFragment
        }
    }
}
