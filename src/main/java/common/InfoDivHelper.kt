package common

import o.DashboardItemView
import o.ResourceUtils
import o.TrackPoint
import java.util.Locale

/**
 * Fills the small value views (dashboard items) of a screen: which value a view shows and its
 * value text.
 */
object InfoDivHelper {

    /** Text of a view that has no value. */
    private const val NO_VALUE = "-"

    /** Let [div] show the value with the dashboard field [id]; it starts empty. */
    fun setup(div: DashboardItemView, id: Int) {
        div.valueId = id
        DataFields.find(id)?.let { div.contentDescription = ResourceUtils.getString(it.label) }
        clear(div)
    }

    /** Show [value] as [text]. */
    fun setValue(div: DashboardItemView, value: Double, text: String) {
        div.setValue(if (value.isNaN()) NO_VALUE else text)
    }

    /** Show the altitude of [location], or no value if it has none. */
    fun setAltitude(div: DashboardItemView, location: TrackPoint) {
        if (location.hasAltitude()) {
            div.setValue(String.format(Locale.getDefault(), "%.0f m", location.altitude))
        } else {
            clear(div)
        }
    }

    /** Show the distance [metres] written by [unit] (with its unit if [withUnit]). */
    fun setDistance(div: DashboardItemView, unit: PositionVisualizer, metres: Double, withUnit: Boolean) {
        div.setValue(if (metres.isNaN()) NO_VALUE else unit.format(metres, withUnit))
    }

    /** Show no value. */
    fun clear(div: DashboardItemView) {
        div.setValue(NO_VALUE)
    }
}
