package o

import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The area of the main screen's online map chosen for a download becomes, per zoom, the rectangle
 * of the map's tiles it covers (as the tile server numbers them), stored in the download config
 * file and read back.
 */
@RunWith(RobolectricTestRunner::class)
class MapDownloadConfigAreaTest {

    @Test
    fun areaToTilesStoredAndReadBack() {
        common.AppHolder.application = RuntimeEnvironment.getApplication()
        MapProviderRegistry.reset()
        MapContent.instance.setOnlineMap(MapProviderRegistry.getProvider(10)!!)
        Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val map = MapContent.instance.onlineMap!!

        // inside tiles 2232..2233 x 1388 of URL zoom 12 (map zoom 20)
        fun lon(x: Double) = x / 4096 * 360 - 180
        fun lat(y: Double) = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / 4096))))
        val w = lon(2232.3); val e = lon(2233.7); val n = lat(1388.2); val s = lat(1388.8)
        val area = CoordinateConverter.DEFAULT.toContainer(arrayOf(Coordinate(w, s), Coordinate(e, s),
                Coordinate(e, n), Coordinate(w, n), Coordinate(w, s)))
        val configs = listOf(MapDownloadConfig(0, map, area, 20, "a"), MapDownloadConfig(0, map, area, 21, "a"))

        val file = MapDownloadConfig.getConfigFile()
        try {
            MapDownloadConfig.save(configs, file)
            val read = MapDownloadConfig.load(file)
            assertNotNull(read)
            assertEquals(listOf(2232, 2233, 1388, 1388, 2), read!![0].let { listOf(it.minX, it.maxX, it.minY, it.maxY, it.count().toInt()) })
            assertEquals(listOf(4464, 4467, 2776, 2777, 8), read[1].let { listOf(it.minX, it.maxX, it.minY, it.maxY, it.count().toInt()) })
            assertEquals(5, read[1].geometry.pointCount())
        } finally {
            MapDownloadConfig.remove(file)
        }
    }
}
