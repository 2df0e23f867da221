/*
 * Stand-in for the drawer of points' labels on the map, as the points layer (o.ClusterOverlay)
 * calls it. The label engine it stands for (placing the labels of points without overlaps, in the
 * map's font and colors) exists nowhere in this form (o.LabelRenderer is written on another one
 * and stays out). This one draws no labels: canDraw is false and drawLabel does nothing.
 */
package stubs.render

import o.MapContent
import o.Track

object LabelDrawer {

    /** Labels of points can be drawn over [content]'s map now: never here. */
    fun canDraw(content: MapContent): Boolean = false

    /** Draws the label of [track] under the point at [x], [y]: nothing is drawn. */
    fun drawLabel(
        content: MapContent, track: Track, x: Float, y: Float,
        selected: Boolean = false, nightMode: Boolean = false, showDefault: Boolean = true
    ) {
    }
}
