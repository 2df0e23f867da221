package common

import android.view.View
import android.widget.Space
import com.dradenia.locus.core.R
import com.dradenia.locus.features.mainActivity.components.MacBase
import o.BoundsConverter
import o.BoundsHolder
import o.Coordinate
import o.CoordinateConverter
import o.Geometry
import o.Geometry4
import o.ScreenMetrics
import app.ViewUtils
import o.union

/**
 * Reads the space views of a drawer host and converts them into geometric bounds.
 * @param host drawer host that contains the space views.
 * @param spaceModifiers modifiers applied to the computed bounds.
 */
class DrawerSpaceLayout(
    private val host: DrawerHost,
    spaceModifiers: List<MacBase>
) {

    /**
     * The width of the layout in pixels.
     */
    var width: Int
        private set

    /**
     * The height of the layout in pixels.
     */
    var height: Int
        private set

    /**
     * Geometric bounds based on views that are set.
     */
    private var bounds: Geometry

    /**
     * The full layout rectangle is the starting area. Each space view with positive area is
     * unioned into it. The modifiers run last, in list order, each on the previous result.
     */
    init {
        // width and height come directly from layout
        width = host.drawerLayout.width
        height = host.drawerLayout.height

        // layout without a size yet, use screen size instead
        if (width == 0) {
            width = ScreenMetrics.width
        }
        if (height == 0) {
            height = ScreenMetrics.height
        }

        // bounds of the whole layout
        bounds = BoundsConverter.toGeometry(BoundsHolder(
            0.0, 0.0,
            width.toDouble(),
            height.toDouble()
        ))

        // check if sides are set
        host.findViewById<View?>(R.id.space_layout_left)?.let { view ->
            findSpaceBounds(host, view)?.let { bounds = bounds.union(it) }
        }
        host.findViewById<View?>(R.id.space_layout_top)?.let { view ->
            findSpaceBounds(host, view)?.let { bounds = bounds.union(it) }
        }
        host.findViewById<View?>(R.id.space_layout_right)?.let { view ->
            findSpaceBounds(host, view)?.let { bounds = bounds.union(it) }
        }
        host.findViewById<View?>(R.id.space_layout_bottom)?.let { view ->
            findSpaceBounds(host, view)?.let { bounds = bounds.union(it) }
        }

        // check additional space views
        if (host is InsetsProvider) {
            for (v in host.spaceViews) {
                findSpaceBounds(this.host, v)?.let { bounds = bounds.union(it) }
            }
        }

        // finally apply all modifiers
        for (modifier in spaceModifiers) {
            bounds = modifier.modify(bounds)
        }
    }

    /**
     * This gives you a point on a specified anchor position.
     * @param position anchor position.
     * @return point on a specific anchor.
     */
    fun anchorPoint(position: AnchorPosition): Geometry4.Point {
        // Try to use geometric solution
        var coords = when (position) {
            // Each position is a segment from a start point to an end one pixel past an edge. The
            // result is the last coordinate of the first piece where the segment meets bounds. For
            // a 1080 x 1920 layout, CC_LC runs from (540, 960) to (-1, 960).
            AnchorPosition.CC_LC -> arrayOf(
                Coordinate(width / 2.0, height / 2.0),
                Coordinate(-1.0, height / 2.0)
            )
            AnchorPosition.CC_CT -> arrayOf(
                Coordinate(width / 2.0, height / 2.0),
                Coordinate(width / 2.0, -1.0)
            )
            AnchorPosition.CC_RC -> arrayOf(
                Coordinate(width / 2.0, height / 2.0),
                Coordinate(width + 1.0, height / 2.0)
            )
            AnchorPosition.CC_CB -> arrayOf(
                Coordinate(width / 2.0, height / 2.0),
                Coordinate(width / 2.0, height + 1.0)
            )
            // Runs straight down the line x = 1, from mid-height to one pixel below the bottom.
            AnchorPosition.LC_LB -> {
                arrayOf(
                    Coordinate(1.0, height / 2.0),
                    Coordinate(1.0, height + 1.0)
                )
            }
            AnchorPosition.CB_LB -> {
                // Finds the bottom crossing at the center first, then runs one pixel above it
                // toward the left edge. CT_LT mirrors this one pixel below the top crossing.
                val anchor = anchorPoint(AnchorPosition.CC_CB)
                arrayOf(
                    Coordinate(width / 2.0, anchor.getY() - 1.0),
                    Coordinate(-1.0, anchor.getY() - 1.0)
                )
            }
            AnchorPosition.CT_LT -> {
                val anchor = anchorPoint(AnchorPosition.CC_CT)
                arrayOf(
                    Coordinate(width / 2.0, anchor.getY() + 1.0),
                    Coordinate(-1.0, anchor.getY() + 1.0)
                )
            }
        }

        // try geometric calculation
        bounds.intersection(CoordinateConverter().toLineString(coords))
            ?.takeIf { it.coordinates.isNotEmpty() }
            ?.getGeometryN(0)
            ?.let {
                // toInt truncates toward zero. With no intersection, the raw segment end is
                // returned instead, which lies outside the layout, for example x = -1 for CC_LC.
                return Geometry4.Point(
                    it.coordinates.last().x.toInt(),
                    it.coordinates.last().y.toInt()
                )
            }

        // Fallback to simpler calculated one
        return Geometry4.Point(coords.last().x.toInt(), coords.last().y.toInt())
    }

    /**
     * This gives you offset of a specific point based on selected anchor.
     * @param position anchor position.
     * @return specified offset.
     */
    fun anchorOffset(position: AnchorPosition): Geometry4.Point {
        // Turns the point into a distance from the edge the anchor points to. Right and bottom
        // positions subtract from width or height. CC_CT and CC_CB fix x at width / 2 with integer
        // division, so a width of 1081 gives 540.
        val point = anchorPoint(position)
        return when (position) {
            AnchorPosition.CC_LC -> Geometry4.Point(point.x, point.y)
            AnchorPosition.CC_CT -> Geometry4.Point(width / 2, point.y)
            AnchorPosition.CC_RC -> Geometry4.Point(width - point.x, point.y)
            AnchorPosition.CC_CB -> Geometry4.Point(width / 2, height - point.y)
            AnchorPosition.LC_LB -> Geometry4.Point(point.x, height - point.y)
            AnchorPosition.CB_LB -> Geometry4.Point(point.x, height - point.y)
            AnchorPosition.CT_LT -> Geometry4.Point(point.x, point.y)
        }
    }

    /**
     * Gives you horizontal distance across all views.
     * @return horizontal distance across all views.
     */
    fun horizontalSpan(): Int {
        // Measures from the first to the last coordinate of the intersection along the horizontal
        // midline, so gaps between separate pieces are counted too. With no intersection, the full
        // width is returned.
        val coords = arrayOf(
            Coordinate(0.0, height / 2.0),
            Coordinate(width.toDouble(), height / 2.0)
        )

        // try geometric calculation
        bounds.intersection(CoordinateConverter().toLineString(coords))
            ?.takeIf { it.coordinates.isNotEmpty() }
            ?.let { return (it.coordinates.last().x - it.coordinates.first().x).toInt() }

        // return default value
        return width
    }

    /**
     * Gives you vertical distance across all views.
     * @return vertical distance across all views.
     */
    fun verticalSpan(): Int {
        // Same along the vertical midline, falling back to height.
        val coords = arrayOf(
            Coordinate(width / 2.0, 0.0),
            Coordinate(width / 2.0, height.toDouble())
        )

        // try geometric calculation
        bounds.intersection(CoordinateConverter().toLineString(coords))
            ?.takeIf { it.coordinates.isNotEmpty() }
            ?.let { return (it.coordinates.last().y - it.coordinates.first().y).toInt() }

        // return default value
        return height
    }

    /**
     * Anchor positions, each defined by a line from one point of the layout to another.
     */
    enum class AnchorPosition {
        CC_LC,
        CC_CT,
        CC_RC,
        CC_CB,
        LC_LB,
        CB_LB,
        CT_LT
    }

    companion object {

        /**
         * Default size.
         */
        const val DEFAULT_SIZE: Int = 8

        /**
         * Get bounds geometry of the view area if the view is displayed or is a [Space],
         * or null if there is none or it has no area.
         */
        fun findSpaceBounds(host: DrawerHost, view: View): Geometry? {
            // A Space counts even when not displayed. Bounds with zero area give null, so they
            // never enter the union.
            if (ViewUtils.isDisplayed(view) || view is Space) ViewUtils.boundsIn(
                view, host.drawerLayout
            ).let {
                val
                        geometry = BoundsConverter.toGeometry(it)
                if (geometry.area > 0) return geometry
            }

            return null
        }
    }
}
