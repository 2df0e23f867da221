package o

import kotlin.math.PI
import kotlin.math.cos

/** Scale (camera scale, [ZoomValue]) that a map content is asked about, apart from its shown zoom. */
class ScaleControl {

    var scale: Double = ZoomValue.cameraScaleOf(ZoomValue.BASE_LEVEL)
        private set

    fun applyScale(scale: Double) {
        this.scale = scale
    }
}

private val scaleControls = java.util.WeakHashMap<MapContent, ScaleControl>()

/** Scale asked about on this content (a row of the auto zoom settings). */
fun MapContent.getScaleControl(): ScaleControl = synchronized(scaleControls) { scaleControls.getOrPut(this) { ScaleControl() } }

/**
 * Pixels per metre on the ground at the center of [content] for the scale of its [ScaleControl]:
 * a camera scale is the pixels of one degree of longitude (zoom 8, 256 px for the world, is 0.711...).
 */
class PpmCalculator(private val content: MapContent) {

    fun calculate(): Float {
        val metersPerDegree = cos(Math.toRadians(content.getCenter().latitude)) * 2.0 * PI * 6378137.0 / 360.0
        return (content.getScaleControl().scale / metersPerDegree).toFloat()
    }
}
