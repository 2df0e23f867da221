package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The map's projection puts its center in the middle of the view, one tile of 256 px further
 * at zoom 8 spans the whole world, and points of the view map back to the locations drawn there,
 * also when the map is rotated.
 */
@RunWith(RobolectricTestRunner::class)
class MapContentTest {

    @Test
    fun projectionBetweenLocationsAndView() {
        val content = MapContent()
        content.setViewSize(800, 600)
        content.setCenter(Location2(50.0, 14.0))
        content.zoom = 8

        val center = content.projection.toScreen(Location2(50.0, 14.0))
        assertEquals(400f, center.x, 0.01f)
        assertEquals(300f, center.y, 0.01f)

        // at zoom 8 the world is 256 px wide: 90 degrees of longitude are 64 px
        val east = content.projection.toScreen(Location2(50.0, 104.0))
        assertEquals(464f, east.x, 0.01f)

        content.zoom = 14
        content.rotation = 30f
        val back = content.projection.fromScreen(620f, 140f)
        val again = content.projection.toScreen(back)
        assertEquals(620f, again.x, 0.05f)
        assertEquals(140f, again.y, 0.05f)
    }

    @Test
    fun cameraKeepsValidCoordinateAndClampsScaleIntoNewRange() {
        val camera = MapContent().camera()
        camera.setPosition(14.0, 50.0)
        camera.setPosition(Double.NaN, 51.0)
        assertEquals(14.0, camera.longitude, 0.0)
        assertEquals(51.0, camera.latitude, 0.0)
        camera.setScale(4.0)
        camera.setScaleRange(8.0)
        assertEquals(8.0, camera.scale, 0.0)
    }

    @Test
    fun onlineMapSetToNoneOrRejectedIsNoLongerDrawn() {
        val content = MapContent()
        content.setOnlineMap(MapProviderRegistry.getProvider(10)!!)
        content.setOnlineMap(null)
        assertNull(content.currentMap())
        content.setOnlineMap(MapProviderRegistry.getProvider(10)!!)
        content.onOnlineMapRejected()
        assertNull(content.currentMap())
    }
}
