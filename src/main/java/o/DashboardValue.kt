package o

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One value a dashboard item may show: its [id], title and icon, and how it is read from the
 * measures of the drawn geometry.
 */
class DashboardValue(
    val id: Int,
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int,
    private val reader: (GeometryTool) -> String
) {

    /**
     * Text of this value for the measures [tool].
     */
    fun format(tool: GeometryTool): String = reader(tool)

    /**
     * Row of a selection list for this value.
     */
    fun toListItem(): ListItem = ListItem(id) {
        titleRes = this@DashboardValue.titleRes
        iconRes = this@DashboardValue.iconRes
    }
}
