/*
 * Drives the bottom panel of the main map screen, mainly the add FAB, whose icon, enabled state
 * and visibility follow the geometry drawer type, the license level and the track-recording panel.
 * findViews sets up the FAB panel and the click handler. registerListeners and unregisterListeners
 * attach and detach this object on the map's geometry drawer, and drawer map events and
 * track-recording label events then toggle whether the FAB is enabled. Filter events and layout
 * changes both go through updateFab, and margin events move the bottom guideline.
 */
package com.dradenia.locus.gis.features.mainActivity.components

import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.features.mainActivity.components.MacBase
import com.dradenia.locus.gis.core.MainActivityGis
import com.google.android.material.floatingactionbutton.FloatingActionButton
import o.AppContext
import o.AppPreferences
import o.Geometry
import o.GeometryDrawer
import o.GeometryDrawerListener
import androidx.constraintlayout.widget.Guideline
import o.License
import o.LicenseHolder
import o.LogLevel
import o.MainMapEvents
import o.MapFabPanel
import o.MapPoint
import o.PanelConfig
import org.greenrobot.eventbus.Subscribe
import o.ResourceUtils
import o.TrackRecEvents
import o.TrackRecLayoutHelper
import o.ViewAnimation
import o.hideAnimated
import o.hide as hideView
import o.lazyViewNonNull2
import o.showAnimated
import o.transitionSize
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.max
import o.LogCategory
import o.LogFormatter
import app.Logger4

// with GIS feature:
// - QuickAdd FAB is available
class MacPanelBottom(
    actGis: MainActivityGis
) : MacBase(actGis), GeometryDrawerListener {

    // main activity
    private val mainActivity = actGis
    private val activity = actGis

    // layout
    private val bottomMain = activity.lazyViewNonNull2<ViewGroup>(R.id.ma_bottom_main)
    private val bottomMainView: ViewGroup
        get() = bottomMain.value
    private val guidelineBottom = activity.lazyViewNonNull2<Guideline>(R.id.guideline_bottom)
    private val guideline: Guideline
        get() = guidelineBottom.value

    /**
     * Built while the object is constructed, so it reads bottomMainView at once; the activity
     * layout must already contain R.id.ma_bottom_main when this component is created.
     */
    private val mapFabPanel =
        MapFabPanel(bottomMainView)

    // FAB
    private val fabAdd = activity.lazyViewNonNull2<FloatingActionButton>(R.id.fab_add)
    private val fabView: FloatingActionButton
        get() = fabAdd.value

    override fun getPanelConfig(): PanelConfig {
        return PanelConfig.create()
    }

    override fun findViews() {
        // initialize FAB panel
        mapFabPanel.initialize(AppContext.get())
        mapFabPanel.updateView(true)

        // configure FAB
        mapFabPanel.changeFabIconVisibility(true)
        // Resizes the panel's current FAB, if there is one, to the standard floating action button
        // size.
        mapFabPanel.currentFab?.transitionSize(
            size = ResourceUtils.getDimension(com.dradenia.locus.core.R.dimen.floating_action_button_size)
        )

        // click listener
        fabView.setOnClickListener {
            // with a data layer picked, the button adds a geometry into it (start, then confirm)
            if (com.dradenia.locus.gis.core.ComponentRegistry.find(MacAddGeomControl::class.java)
                    ?.onAddClick() == true) return@setOnClickListener
            // The add-geometry control gets the click first; only when it does not handle it does
            // the click fall through to track recording, either switching to it when the panel is
            // shown or creating the panel.
            if (mainActivity.trackRecordingPanelController.isRecAvailableAndShown) {
                mainActivity.trackRecordingPanelController.switchToRecording(mainActivity)
            } else {
                mainActivity.trackRecordingPanelController.create()
            }
        }
    }

    override fun views(): Array<View> {
        return arrayOf(
            bottomMainView,
            fabView
        )
    }

    override fun registerListeners() {
        activity.mainMap.content.geometryDrawer.addListener(this)
    }

    override fun unregisterListeners() {
        activity.mainMap.content.geometryDrawer.removeListener(this)
    }

    // EVENT BUS METHODS
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: MainMapEvents.FilterEvent) {
        // Uses the drawer's current type; 0 is passed because updateFab ignores the points count.
        updateFab(AppContext.geometryDrawer.type, 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBottomMarginChanged(e: MainMapEvents.MarginEvent) {
        val logConfig = LogCategory.default
        // The debug message is built only when the default category's threshold lets DEBUG
        // through, so the formatting is skipped otherwise.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "onBottomMarginChanged($e)")
        }
        // The guideline end becomes the larger of the bottom inset and the requested margin: inset
        // 48 with margin 120 gives 120, and margin 0 gives 48, so the panel stays at least above
        // the inset.
        guideline.setGuidelineEnd(max(mainActivity.insets.value.bottom, e.value))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: TrackRecEvents.LabelEvent) {
        // only with shown rec panel and line or area geometry
        if (mainActivity.trackRecordingPanelController.isRecAvailableAndShown) {
            // Only LINE and AREA are handled. For example, a LINE with three points and an
            // INACTIVE label enables the FAB, while a POINT drawer leaves the FAB state unchanged.
            if (listOf(GeometryDrawer.Type.LINE, GeometryDrawer.Type.AREA)
                    .contains(AppContext.geometryDrawer.type)
            ) {
                // update FAB
                fabView.isEnabled = e.value == TrackRecLayoutHelper.RecState.INACTIVE
                        && AppContext.geometryDrawer.points.items.isNotEmpty()
            }
        }
    }

    /**
     * Acts only while the rec panel is shown, and then only when recording is inactive or the
     * panel's layer differs from the last layer stored in preferences; the FAB is enabled when the
     * event reports at least one object.
     */
    override fun onMapEvent(e: GeometryDrawer.MapEvent) {
        // skip if rec panel is not shown or if active recording uses the selected layer
        if (mainActivity.trackRecordingPanelController.isRecAvailableAndShown
            && (!TrackRecLayoutHelper.isActive
                    || mainActivity.trackRecordingPanelController.layerId !=
                    AppPreferences.get().getString("KEY_S_TRACK_REC_LAST_LAYER_ID", ""))
        ) {
            // update FAB for selected layer
            fabView.isEnabled = e.objectsCount > 0
        }
    }

    /**
     * Listener for layout changes.
     */
    override fun onLayoutChanged(anim: ViewAnimation.Type) {
        // The base layout handling runs first, then the FAB is refreshed for the drawer's current
        // type.
        super.onLayoutChanged(anim)
        updateFab(AppContext.geometryDrawer.type, 0)
    }

    /**
     * Geometry is returned unchanged; this panel applies no adjustment.
     */
    override fun adjustGeometry(gt: Geometry): Geometry {
        return gt
    }

    /**
     * Points are likewise passed through unchanged.
     */
    override fun adjustPoint(point: MapPoint): MapPoint {
        return point
    }

    override fun onMapMove(oldLeft: Double, oldRight: Double) {
        // nothing to do here
    }

    /**
     * Update FAB based on current geometry type.
     * @param filterType current geometry type
     * @param pointsCount not used here
     */
    override fun updateFab(filterType: GeometryDrawer.Type, pointsCount: Int) {
        // check license
        if (LicenseHolder.get().data?.level != License.Level.FULL) {
            // A missing license or any level other than FULL hides the FAB without animation and
            // skips the icon and state updates.
            fabView.hideView()
            return
        }

        // first switch icon
        when (filterType) {
            // The drawing types show the confirm icon and NONE shows the add icon; any other type
            // keeps the current icon.
            GeometryDrawer.Type.POINT, GeometryDrawer.Type.LINE, GeometryDrawer.Type.AREA ->
                fabView.setImageResource(R.drawable.ic_ok)
            GeometryDrawer.Type.NONE -> fabView.setImageResource(R.drawable.ic_add)
            else -> {}
        }

        // check if rec panel is shown
        when {
            // TRACK REC PANEL
            mainActivity.trackRecordingPanelController.isRecAvailableAndShown -> {
                // The branches are checked in order: a shown rec panel wins over active recording,
                // which wins over the quick-add flag. In the rec-panel case the FAB is enabled
                // only once the drawer holds points.
                fabView.isEnabled = AppContext.geometryDrawer.points.items.isNotEmpty()
                fabView.showAnimated(ViewAnimation.Type.SCALE)
                return
            }

            // TRACK REC
            mainActivity.trackRecordingPanelController.isRecording -> {
                fabView.hideAnimated(ViewAnimation.Type.SCALE)
                return
            }

            // quick add geometry is enabled
            ResourceUtils.getBoolean(R.bool.param_enable_quick_add_geometry) -> {
                // When the quick-add resource flag is set, the FAB is always enabled and shown.
                fabView.isEnabled = true
                fabView.showAnimated(ViewAnimation.Type.SCALE)
                return
            }

            // MAIN APP PANEL
            else -> {
                // Without the rec panel, recording or quick add, the FAB is hidden.
                fabView.hideAnimated(ViewAnimation.Type.SCALE)
            }
        }
    }
}
