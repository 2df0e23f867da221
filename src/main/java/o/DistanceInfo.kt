package o

import android.text.SpannableStringBuilder

/** Distance in metres and bearing in degrees to a point, as the rows of a [TextInfoView] show them. */
class DistanceInfo(val distance: Double, val bearing: Float)

/** Appends [info] to [builder]: the distance in the length units, then the bearing (e.g. "1.2 km 245°"). */
fun appendDistance(builder: SpannableStringBuilder, info: DistanceInfo) {
    builder.append(DisplayFormatter.distance().format(info.distance, true))
    builder.append(" ")
    builder.append(DisplayFormatter.angleFormatter().format(if (info.bearing < 0f) info.bearing + 360f else info.bearing, true))
}
