package o

import android.graphics.Bitmap

/**
 * Marks of the points' icons on the map (o.CanvasRenderer): the shadow markers drawn for points
 * without an icon, by their color, and the overlay images over an icon. This version holds no
 * overlay images (no file or resource of it has them), so the overlays are off.
 */
object MarkerRegistry {

    @JvmField
    val instance: MarkerRegistry = this

    private val shadows = HashMap<Int, ShadowMarker>()

    /** Shadow marker (a circle) of the color [color], made once. */
    fun shadowFor(color: Int): ShadowMarker = synchronized(shadows) {
        shadows.getOrPut(color) { ShadowMarker(color, ShadowMarker.Shape.CIRCLE) }
    }

    /** The overlays over the icons are drawn: not without their images. */
    fun isEnabled(): Boolean = false

    /** Overlay image of the marker [index]: none is held. */
    fun badgeBitmap(index: Int): Bitmap? = null
}

/**
 * Marks of a point's icon kept with the point, under its tag [TAG]: hidden, filled, dashed or
 * flipped, the sizes of its badge and of its start and end overlays (0: none), its marker's index
 * (-1: none) and the color of its shadow marker. No part of this version sets one yet.
 */
class TrackConfig {
    var hidden = false
    var filled = false
    var dashed = false
    var flipped = false
    var badgeSize = 0f
    var startSize = 0f
    var endSize = 0f
    var markerIndex = -1
    var shadow = GeoDataStyleFactory.defaultColor

    companion object {
        const val TAG = "config"
    }
}
