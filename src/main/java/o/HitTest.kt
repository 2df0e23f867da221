package o

import android.graphics.RectF

/** Taps on the markers the track layer (o/TrackMarksLayer.kt) draws at a track's start and end. */
object HitTest {

    private val rect = RectF()

    /**
     * The tap [area] meets the icon of [marker] drawn centered at [x], [y] with the icon [size];
     * a [reduced] marker is drawn (and hit) at half the size. A hidden marker is never hit.
     */
    @JvmStatic
    fun isMarkerHit(marker: Track, area: RectF, x: Float, y: Float, size: Float, reduced: Boolean): Boolean {
        if (!marker.isVisible()) {
            return false
        }
        val half = (if (reduced) size / 2.0f else size) / 2.0f
        synchronized(rect) {
            rect.set(x - half, y - half, x + half, y + half)
            return RectF.intersects(area, rect)
        }
    }
}
