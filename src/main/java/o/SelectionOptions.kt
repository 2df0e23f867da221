package o

import com.dradenia.locus.core.R

class SelectionOptions(private val mapSelection: MapSelection) {


    /**
     * Use via points as default.
     */
    val viaPointDefaultOption by lazy {
        SelectionOption(
                R.string.route_planner_via_point_as_default,
                R.string._empty,
                "KEY_B_SELECTION_VIA_POINT_DEFAULT",
                false)
    }

    /**
     * Allow adding new point by tap.
     */
    val allowNewPointByTapOption by lazy {
        SelectionOption(
                R.string.quick_drawing,
                R.string._empty,
                "KEY_B_SELECTION_ALLOW_NEW_POINT_BY_TAP",
                true)
    }

    val areaOption by lazy {
        object : SelectionOption(
                R.string.measure_area,
                R.string._empty,
                "KEY_B_SELECTION_COMPUTE_AREA",
                false) {
            /**
             * This sets the flag on mapSelection, not the computeArea property below, then
             * refreshes the map so the area is drawn.
             */
            override fun onSelected() {
                mapSelection.computeArea = true
                mapSelection.mapController.refresh()
            }
        }
    }

    val allowSnappingOption by lazy {
        SelectionOption(
                "KEY_B_SELECTION_ALLOW_SNAPPING",
                false)
    }

    /**
     * Maximum number of items allowed in selection.
     */
    var maxItems = Integer.MAX_VALUE
        set(value) {
            // Zero or negative values become 1, so at least one item can always be selected.
            field = if (value > 0) value else 1
        }

    var maxDistance = Float.POSITIVE_INFINITY
        set(value) {
            // Zero or negative values mean there is no distance limit.
            field = if (value > 0) value else Float.POSITIVE_INFINITY
        }

    var computeArea = false

    var lineStyle = LineStyle().apply {
        width = 4f
    }
        set(value) {
            // normalize must return non-null here, or the assignment throws. The view and
            // controller are redrawn so the new style shows at once.
            field = LineStyleFactory.normalize(value)!!
            mapSelection.mapView.invalidate()
            mapSelection.mapController.refresh()
        }

    var showPoints = true

    val showNames = false

    val distanceVisible = false

    val allowZoom = true

    var multiSelect = false

    val viaPointsEnabled = true

    var lockPoints = false

    val highlightSelected = false

    companion object
}
