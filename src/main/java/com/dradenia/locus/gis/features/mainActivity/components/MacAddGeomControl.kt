/*
 * Runs the map-selection editing controls on the GIS main screen: an undo/redo panel and an
 * add-point button. findViews creates the views and sets their first visibility from whether the
 * map selection is active. registerListeners then adds a MapViewListener that shows or hides the
 * controls as the selection type changes, and binds the undo/redo panel to the same selection;
 * unregisterListeners undoes both. EventBus handlers append a geometry returned by an activity
 * result to the selection, and refresh the add-point button for point selections. onAddClick
 * either starts a selection of the picked layer's geometry type or passes the drawn geometry on to
 * become a new feature.
 */
package com.dradenia.locus.gis.features.mainActivity.components

import android.app.Activity
import android.view.View
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.features.mainActivity.components.MacBase
import com.dradenia.locus.gis.core.MainActivityGis
import com.google.android.material.floatingactionbutton.FloatingActionButton
import o.ActivityHost
import o.ViewAnimation
import o.AppContext
import o.mapSession
import o.EventBusEvents
import o.Geometry
import o.LogCategory
import o.LogLevel
import o.MapSelection
import o.MapViewListener
import o.MapSelection as MultiPointSelection
import o.maxPoints
import o.selected
import o.size
import o.Selection
import o.AppSettings
import o.TrackResolver
import o.UndoRedoPanel
import o.hideAnimated
import o.setVisible
import o.GeometryConverter
import o.GeometryType
import o.GeometryUtils
import o.ItemDetailActivity
import o.ProjectManager
import o.ScreenMetrics
import o.dataLayerSelection

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import o.LogFormatter
import app.Logger4

internal class MacAddGeomControl(private val act: MainActivityGis) : MacBase(act) {

    class UndoRedoPanelImpl(activity: Activity) : UndoRedoPanel(activity)

    /**
     * Set in findViews and read by views() and registerListeners, so findViews must run before
     * them or the lateinit access throws.
     */
    private lateinit var undoRedoPanel: UndoRedoPanel
    private lateinit var btnAddPoint: FloatingActionButton
    /**
     * Kept so that unregisterListeners removes the same instance that registerListeners added; it
     * is null until then.
     */
    private var mapListener: MapViewListener? = null

    override fun findViews() {
        undoRedoPanel = UndoRedoPanelImpl(act)
        btnAddPoint = act
            .findViewById<FloatingActionButton>(R.id.floating_action_button_add_point).also {
                it.setOnClickListener(::onAddPointClick)
            }
        // Matches the controls to a selection that may already be running when the views are
        // found.
        if (AppContext.mapSession.selection.isActive()) {
            show()
        } else {
            hide()
        }
    }

    override fun views(): Array<View> {
        return arrayOf(
            undoRedoPanel.btnUndo,
            undoRedoPanel.btnRedo,
            btnAddPoint
        )
    }

    /**
     * Returned unchanged: this component adds no area of its own, unlike components that union
     * their panel's bounds into the geometry.
     */
    override fun adjustGeometry(geometry: Geometry): Geometry {
        return geometry
    }

    override fun registerListeners() {
        mapListener = object : MapViewListener {
            override fun onMapMoved(centerLon: Double, centerLat: Double) {
            }

            override fun onSelectionChanged(state: MapSelection.SelectionType, startCount: Int) {
                // Any selection type other than NONE shows the component. The add-point button is
                // hidden in both cases, so only the Selection.Changed handler brings it back.
                if (state != MapSelection.SelectionType.NONE) {
                    show(ViewAnimation.Type.ALPHA)
                } else {
                    hide(ViewAnimation.Type.ALPHA)
                }
                btnAddPoint.hideAnimated(ViewAnimation.Type.ALPHA)
            }

            override fun onContentChanged(content: MapSelection.ContentChange) {
                // log only if debug level is enabled
                val logger = LogCategory.default
                // Builds the debug line only when the default category's minimum priority is at or
                // below DEBUG.
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "onContentChanged($content) XXX")
                }
            }
        }
        // The listener and the undo/redo panel are bound to one selection object, which
        // unregisterListeners releases from both.
        AppContext.mapSession.selection.also {
            it.addListener(mapListener)
            undoRedoPanel.attach(it)
        }
    }

    override fun unregisterListeners() {
        AppContext.mapSession.selection.removeListener(mapListener)
        undoRedoPanel.detach()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // Results with any request code other than 20000 are ignored.
        if (event.requestCode == 20000) {
            // get type of selected geometry
            val info = TrackResolver.resolveKind(event.resultCode, event.data)
            // True unless the resolved kind is 10104, 10103 or 10108; it is passed as the last
            // argument of appendGeometry.
            val parallelLine = info != 10104 && info != 10103 && info != 10108
            // Nothing is appended when no track is found; otherwise the track geometry goes at the
            // END of the selection.
            TrackResolver.findTrack(event.resultCode, event.data)?.also { track ->
                AppContext.mapSession.selection
                    .appendGeometry(track.geometry, MapSelection.Placement.END, true, parallelLine)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Selection.Changed) {
        // log only if debug level is enabled
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onEvent($event)")
        }
        // multi point input could be disabled
        if (event.kind().kind == MapSelection.SelectionType.POINT
            && AppSettings.getBoolean(R.bool.param_enable_multipoint_input)
        ) {
            val mpSelection = AppContext.mapSession.selection as MultiPointSelection
            // A selected index of -1 means no point is selected, so the button is hidden and its
            // icon is not updated.
            val visible = mpSelection.selected != -1
            btnAddPoint.setVisible(visible, ViewAnimation.Type.ALPHA)
            if (visible) {
                // update button icon for allowed or disabled
                if (mpSelection.size() >= mpSelection.maxPoints.value) {
                    btnAddPoint.setImageResource(R.drawable.ic_ok)
                } else {
                    btnAddPoint.setImageResource(com.dradenia.locus.core.R.drawable.ic_add_circle)
                }
            }
        }
    }

    /**
     * The main screen's add button: with a data layer picked ([dataLayerSelection]) it starts a
     * geometry of the layer's type on the map selection; once started, it stores the drawn
     * geometry as a new feature of the layer (ItemDetailActivity.addNew: the feature screen for its
     * attributes, or stored at once when the layer has none). False when no layer is picked.
     */
    fun onAddClick(): Boolean {
        // Without a picked data layer, nothing is started or stored.
        val layerId = act.dataLayerSelection().current()?.layerId() ?: return false
        val selection = AppContext.mapSession.selection
        if (!selection.isActive()) {
            // single() throws unless the layer reports exactly one geometry type. The result is
            // null when there is no opened project, layer or type, and the when then returns
            // false.
            val type = ProjectManager.get().openedProject()?.getLayerDb(layerId)?.getGeometryType()?.single()
            when (type) {
                null -> return false
                GeometryType.POINT -> selection.selectPoint(0, 1)
                // Line width is 4 dp converted to pixels; any type other than POINT or LINESTRING
                // starts an area.
                GeometryType.LINESTRING -> selection.selectLine(0, ScreenMetrics.dpToPx(4f))
                else -> selection.selectArea(0, emptyList())
            }
            // The first click only starts drawing; a later click with the selection active stores
            // the result.
            return true
        }
        // the drawn points, without the helper points the selection puts between them
        val points = selection.content.activePoints().map { it.location }
        val geometry = when (selection.getSelectionType()) {
            // A point takes the first drawn location only and is null when there are none; that
            // null is passed on to addNew unchanged.
            MapSelection.SelectionType.POINT -> points.firstOrNull()?.let { GeometryUtils.toPoint(it) }
            // AREA passes true to toGeometry and every other selection type passes false.
            MapSelection.SelectionType.AREA -> GeometryConverter.toGeometry(points, true)
            else -> GeometryConverter.toGeometry(points, false)
        }
        ItemDetailActivity.addNew(act, layerId, geometry, points, false)
        return true
    }

    private fun onAddPointClick(view: View) {
        (AppContext.mapSession.selection as MultiPointSelection).also {
            // Resets the multipoint selection and hides the button, which stays hidden until a
            // later Selection.Changed event shows it.
            it.reset()
        }
        view.hideAnimated(ViewAnimation.Type.ALPHA)
    }

}
