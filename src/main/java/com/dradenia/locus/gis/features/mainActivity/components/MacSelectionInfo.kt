package com.dradenia.locus.gis.features.mainActivity.components

import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.features.mainActivity.components.MacBase
import com.dradenia.locus.gis.core.MainActivityGis
import o.ActionEvents
import o.AppContext
import o.DashboardItem
import o.DashboardItemUtils
import o.DashboardItemView
import o.DisplayFormatter
import o.Geometry
import o.IconFactory
import o.MapSelection
import o.MapViewListener
import o.RoutePoint
import o.AppSettings
import o.UiHandler
import org.greenrobot.eventbus.Subscribe
import o.hide
import o.isVisibleToUser
import o.setVisible
import o.show
import org.greenrobot.eventbus.ThreadMode

/**
 * Component responsible for displaying info about current map selection
 * @constructor Creates instance of selection info component
 * @param actGis reference to main activity
 */
internal class MacSelectionInfo(
        private val actGis: MainActivityGis)
    : MacBase(actGis), MapViewListener {

    /**
     * Track info panel
     */
    private lateinit var trackInfoLayout: LinearLayout

    /**
     * Item for displaying distance info
     */
    private lateinit var distView: DashboardItemView

    /**
     * Item for showing area info
     */
    private lateinit var areaView: DashboardItemView

    /**
     * View that shows GPS position accuracy
     */
    private lateinit var gpsAccView: DashboardItemView

    /**
     * Init required view(s)
     */
    override fun findViews() {
        // initialize layout
        trackInfoLayout = actGis.findViewById(R.id.linear_layout_left_top_track_info)

        // initialize info views
        distView = trackInfoLayout.findViewById(R.id.dashboard_item_view_left_top_dist)
        bindItem(distView) {
            it.setIcon(IconFactory.icon(R.drawable.ic_symbol_distance).build())
        }
        areaView = trackInfoLayout.findViewById(R.id.dashboard_item_view_left_top_area)
        bindItem(areaView) {
            it.setIcon(IconFactory.icon(R.drawable.ic_compute_area).build())
        }
        gpsAccView = trackInfoLayout.findViewById(R.id.dashboard_item_view_left_top_gps_acc)
        bindItem(gpsAccView) {
            it.setIcon(IconFactory.icon(R.drawable.ic_symbol_accuracy_hor).build())
        }
    }

    /**
     * Get views affected by visibility of this component
     */
    override fun views(): Array<View> = arrayOf(trackInfoLayout)

    /**
     * Register this component as a map listener
     */
    override fun registerListeners() {
        actGis.mapView.map.listeners.register(this)
    }

    /**
     * Unregister this component from map listeners
     */
    override fun unregisterListeners() {
        // Paired with registration in onStart, so the listener is registered only between start
        // and stop.
        actGis.mapView.map.listeners.unregister(this)
    }

    /**
     * Some map selection is changed
     * @param event selection event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ActionEvents.Selected) {
        // nothing to do while component is not active
        if (!isActive) {
            // Events arriving while inactive are dropped, not queued.
            return
        }

        // check if item is visible
        if (gpsAccView.isVisibleToUser()) {
            // Skipped when hidden, so the value is formatted only for a view the user can see.
            val selected = event.data
            DashboardItemUtils.showValue(
                    gpsAccView,
                    DisplayFormatter.distance(),
                    selected.distance)
        }
    }

    /**
     * Set actual state of selection
     * @param mode mode of system
     * @param cnt counter
     */
    override fun onSelectionChanged(mode: MapSelection.SelectionType, cnt: Int) {
        // check if we should reset
        if (mode == MapSelection.SelectionType.NONE) {
            // Reset takes the place of the refresh below, so no visibility is changed when the
            // selection clears.
            reset()
            return
        }

        // resolve if we should display distance, or area view
        val mapMode = actGis.mapController.mode
        // In mode 13 both distance and area views are shown and the accuracy view is always
        // hidden; the accuracy preference is read only in the other branch.
        if (mapMode == 13) {
            distView.show()
            DashboardItemUtils.bind(distView)
            areaView.show()
            DashboardItemUtils.bind(areaView)
            gpsAccView.hide()
        } else {
            when (mapMode) {
                11 -> {
                    distView.show()
                    areaView.hide()
                }
                // drawing of a new polygon
                12 -> {
                    // The perimeter of a polygon being drawn appears only when this preference is
                    // on; the area is always shown.
                    if (AppSettings.getBoolean(R.bool.param_show_perimeter_while_adding_new_polygon)) {
                        distView.show()
                    } else {
                        distView.hide()
                    }
                    areaView.show()
                }
                else -> {
                    distView.hide()
                    areaView.hide()
                }
            }

            // show or hide big precision display
            if (AppSettings.getBoolean(R.bool.param_gps_accuracy_when_mapping)) {
                gpsAccView.show()
                DashboardItemUtils.bind(gpsAccView)
            } else {
                gpsAccView.hide()
            }
        }

        // Runs after every visibility change above, so the shown items get current values.
        refresh()
    }

    /**
     * Information about selected point
     * @param data selected point
     */
    override fun onPointSelected(data: RoutePoint) {
        // The selected point's data is not used; coordinates come from the global app state
        // instead.
        setCoordinates(
                AppContext.state.latitude,
                AppContext.state.longitude)
    }

    /**
     * Position is changed
     * @param latitude new position latitude
     * @param longitude new position longitude
     */
    override fun onPositionChanged(latitude: Double, longitude: Double) {
        setCoordinates(latitude, longitude)
    }

    override fun adjustGeometry(geometry: Geometry): Geometry {
        // Geometry passes through unchanged.
        return geometry
    }


    private fun bindItem(view: DashboardItemView, setup: ((DashboardItem) -> Unit)?) {
        DashboardItemUtils.initItem(view, 3) {
            DashboardItemUtils.applyDefaults(it)
            it.side = DashboardItem.Side.RIGHT
            it.editable = false
            // Runs after the defaults so the setup can override them; a null setup keeps the
            // defaults only.
            setup?.invoke(it)
        }
    }

    /**
     * Set actual coordinates to views
     */
    private fun setCoordinates(lat: Double, lon: Double) {
        // The block runs later on the handler, so the mode check inside reads the mode at run
        // time, not when the coordinates arrived. The distance view receives latitude and the area
        // view longitude.
        UiHandler.post {
            // show coordinates
            DashboardItemUtils.showValue(distView,
                    DisplayFormatter.latitude(), lat)
            DashboardItemUtils.showValue(areaView,
                    DisplayFormatter.longitude(), lon)

            // change visibility of area view
            if (actGis.mapController.mode == 13) {
                // In mode 13 the area view's visibility follows the map controller's enabled flag,
                // overriding the show() done in onSelectionChanged.
                val state = AppContext
                        .state
                        .mapSettings
                        .mapController
                        .isEnabled
                areaView.setVisible(state)
            }
        }
    }
}
