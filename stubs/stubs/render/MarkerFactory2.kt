/*
 * Stand-in for the marker engine o.MarkerFactory2 (a point's icon from its style: loading the
 * icon, tinting, decorating and sizing it). src/main/java/o/MarkerFactory2.kt stays out: it is
 * written on icon loaders and themes that exist nowhere in a usable form. This one gives the
 * renderer's plain marker (stubs.render.ShadowMarker, a circle) for a style that names an icon,
 * and null for a style without one.
 */
package stubs.render

import o.GeoDataStyle

object MarkerFactory2 {

    /** Color of the plain marker: the default white of the marker engine. */
    private const val DEFAULT_COLOR = -0x1

    /** Marker the points of [style] are drawn with, null when the style has no icon. */
    fun createMarker(style: GeoDataStyle): ShadowMarker? =
        if (style.iconStyle == null) null else ShadowMarker(DEFAULT_COLOR, ShadowMarker.Shape.CIRCLE)

    /** The same stand-in, as Java callers reach it. */
    @JvmField
    val instance: MarkerFactory2 = this

    /** Color of a point that has none of its own: the plain marker's white. */
    fun getEmptyId(): Int = DEFAULT_COLOR
}
