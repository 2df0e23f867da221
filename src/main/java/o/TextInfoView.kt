package o

import android.content.Context
import android.text.SpannableStringBuilder

/**
 * Basic view to display text info about distance and bearing to given point(s).
 *
 * @constructor Constructor to initialize base view.
 */
open class TextInfoView(
        context: Context,
        items: List<ListItem>
) : ItemAdapter(context, items) {

    /**
     * Current location used to compute distances from.
     */
    private var location = GeometryUtils2.currentLocation()

    /**
     * Change location that is used to compute distances from.
     *
     * @param l new location
     */
    fun setLocation(l: Location2) {
        location = l
    }

    /**
     * Temporal array to compute distance. Once in array, we must then store it, since it may be
     * different in next computation loop.
     */
    private val distanceResult = DoubleArray(2)

    override fun bind(vh: ItemViewHolder, item: ListItem, pos: Int) {
        // no description until location is found
        if (!PointUtils.isValid(location)) {
            // The secondary text is left as it was when no valid location is known yet.
            return
        }

        // get distance to target location if possible
        // (the location of the point the row stands for; SelectionActions, which picks it from any
        // kind of item, is left out of the build)
        (item.record as? ProfileRecord)?.location?.let {

            // get distance and bearing
            GeoDistance.calculator.computeBearing(location.latitude, location.longitude,
                    it.latitude, it.longitude, distanceResult)
            // The text is built as distance, two spaces, then the title. The separator is appended
            // even when the title is skipped.
            val desc = SpannableStringBuilder().apply {
                // append information about distance into builder
                appendDistance(this, DistanceInfo(distanceResult[0], distanceResult[1].toFloat()))

                // add title if possible
                append("  ")
                item.title.let {
                    if (it.isValid()) append(it)
                }
            }

            vh.setTextSec(desc)
        }
    }
}
