package o

import com.dradenia.locus.core.R
import java.util.Locale

/**
 * Table of the values the main screen's dashboard can show about the drawn geometry, by id.
 */
object DashboardValueFactory {

    const val POINTS = 1215
    const val LENGTH = 1404
    const val AREA = 1223
    const val PERIMETER = 1202
    const val LAST_SEGMENT = 1015
    const val LATITUDE = 1001
    const val LONGITUDE = 1002
    const val COORDINATES = 1020

    /**
     * Text shown for a value that can't be measured on the current drawing.
     */
    const val NO_VALUE = "-"

    private val values: List<DashboardValue> = listOf(
        DashboardValue(POINTS, R.string.dashboard_value_points, R.drawable.ic_symbol_points) {
            it.pointsCount.toString()
        },
        DashboardValue(LENGTH, R.string.dashboard_value_length, R.drawable.ic_symbol_distance) {
            if (it.pointsCount < 2) NO_VALUE else formatDistance(it.length())
        },
        DashboardValue(AREA, R.string.dashboard_value_area, R.drawable.ic_compute_area) {
            if (it.type != GeometryDrawer.Type.AREA || it.pointsCount < 3) NO_VALUE
            else formatArea(it.area())
        },
        DashboardValue(PERIMETER, R.string.dashboard_value_perimeter, R.drawable.ic_symbol_distance) {
            if (it.pointsCount < 2) NO_VALUE else formatDistance(it.perimeter())
        },
        DashboardValue(LAST_SEGMENT, R.string.dashboard_value_last_segment, R.drawable.ic_symbol_distance) {
            if (it.pointsCount < 2) NO_VALUE else formatDistance(it.lastSegment())
        },
        DashboardValue(LATITUDE, R.string.dashboard_value_latitude, R.drawable.ic_symbol_latitude) {
            it.lastPoint?.let { p -> formatDegrees(p.latitude) } ?: NO_VALUE
        },
        DashboardValue(LONGITUDE, R.string.dashboard_value_longitude, R.drawable.ic_symbol_longitude) {
            it.lastPoint?.let { p -> formatDegrees(p.longitude) } ?: NO_VALUE
        },
        DashboardValue(COORDINATES, R.string.dashboard_value_coordinates, R.drawable.ic_symbol_latitude) {
            it.lastPoint?.let { p ->
                formatDegrees(p.latitude) + ", " + formatDegrees(p.longitude)
            } ?: NO_VALUE
        }
    )

    /**
     * Value of [id]; an unknown id gives the points count.
     */
    @JvmStatic
    fun get(id: Int): DashboardValue = values.firstOrNull { it.id == id } ?: values.first()

    /**
     * Icon of the value [id].
     */
    @JvmStatic
    fun getIcon(id: Int): Int = get(id).iconRes

    /**
     * Row of a selection list for the value [id].
     */
    @JvmStatic
    fun createListItem(id: Int): ListItem = get(id).toListItem()

    /**
     * Text of the value [id] for the measures [tool].
     */
    @JvmStatic
    fun format(id: Int, tool: GeometryTool): String = get(id).format(tool)

    /**
     * Show in each item of [items] its value ([DashboardItemView.valueId]) measured on [tool].
     */
    @JvmStatic
    fun showValues(items: LruTileMap<DashboardItemView>, tool: GeometryTool) {
        for (i in 0 until items.size()) {
            val view = items.valueAt(i)
            view.setValue(format(view.valueId, tool))
        }
    }

    /**
     * Distance [m] in metres, kilometres from 1 km on.
     */
    @JvmStatic
    fun formatDistance(m: Double): String =
        if (m < 1000.0) String.format(Locale.getDefault(), "%.0f m", m)
        else String.format(Locale.getDefault(), "%.2f km", m / 1000.0)

    /**
     * Area [m2] in square metres, hectares from 1 ha on.
     */
    @JvmStatic
    fun formatArea(m2: Double): String =
        if (m2 < 10000.0) String.format(Locale.getDefault(), "%.0f m²", m2)
        else String.format(Locale.getDefault(), "%.2f ha", m2 / 10000.0)

    private fun formatDegrees(value: Double): String =
        String.format(Locale.getDefault(), "%.6f°", value)
}
