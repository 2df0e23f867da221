/*
 * Draws each POI cluster using the bitmap built from its first item's style, so indexes must not
 * be empty.
 */
package o

import android.graphics.Bitmap

/**
 * Special case of [ClusterOverlay] for POI.
 */
internal class PoiClusterOverlay : ClusterOverlay() {

    override fun createIcon(indexes: List<Int>, items: Array<PoiSearchHelper.PoiHolder>): Bitmap {
        val poi = items[indexes[0]]
        return GeoDataStyleFactory.defaultFactory.createBitmap(poi.style())!!
    }
}
