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
                mapSelection.mapContent.refresh()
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
            mapSelection.mapContent.invalidate()
            mapSelection.mapContent.refresh()
        }

    var showPoints = true

    val showNames = false

    val distanceVisible = false

    val allowZoom = true

    var multiSelect = false

    val viaPointsEnabled = true

    var lockPoints = false

    val highlightSelected = false

    /* Options under the names the selection and its content read them. */

    /**
     * Maximum number of points, the same as [maxItems].
     */
    var maxPoints: Int
        get() = maxItems
        set(value) {
            maxItems = value
        }

    /**
     * Worst accuracy (metres) of a point that may be added, the same as [maxDistance].
     */
    val maxAccuracy: Float
        get() = maxDistance

    /**
     * A point added to a full selection replaces its last point.
     */
    var isReplaceWhenFull = false

    /**
     * Tracks (extra map items) may be attached to the segments of the selection.
     */
    var isExtraMapItemsSupported = false

    /**
     * Points may be dragged on the map while they are not locked.
     */
    val isDragEnabled: Boolean
        get() = !lockPoints

    /**
     * Tapping a point that is not part of the selection opens its dialog.
     */
    var isOtherPointClickEnabled = false

    /**
     * Long press on the map opens the dialog of the pressed place.
     */
    var isLongPressEnabled = false

    /**
     * Adding a point by tap, [allowNewPointByTapOption].
     */
    val addOnTap: SelectionOption
        get() = allowNewPointByTapOption

    /**
     * Snapping of moved points to tracks, [allowSnappingOption].
     */
    val snapToTracks: SelectionOption
        get() = allowSnappingOption

    /**
     * Snapping of moved points to tracks, as the content reads it.
     */
    val snapEnabled: SelectionOption
        get() = allowSnappingOption

    /**
     * Added points are selected (marked as named points).
     */
    val selectAddedPoints by lazy {
        SelectionOption(
                "KEY_B_SELECTION_SELECT_ADDED_POINTS",
                false)
    }

    /**
     * All points of the segment tracks are shown, the same as [showPoints].
     */
    val showAll: Boolean
        get() = showPoints

    /**
     * Helper points are placed on the great circle between their neighbours instead of halfway
     * in latitude and longitude.
     */
    var straight = false

    companion object

    /** Clicks on the selection's points open the point dialog (the selection's mode is not DISABLED). */
    val isInteractive: Boolean
        get() = mapSelection.mode != MapSelection.Mode.DISABLED

    /** Points of the selection may be changed (they are not locked, [lockPoints]). */
    val isEditable: Boolean
        get() = !lockPoints

    /** A point may still be inserted: the selection is editable and not full ([maxPoints]). */
    val isInsertable: Boolean
        get() = isEditable && mapSelection.pointCount() < maxPoints

    /** Points are rated: they are drawn numbered in their route order. */
    var isRating = false
}
