package o

import android.content.Intent
import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The "map_move_zoom" task other apps broadcast (the manifest's ApiEventsReceiver, `NodeWriter`):
 * the main map moves to the point or by px of the view and zooms, through `CameraAnimator`, at once
 * or animated, and stops following the current location unless the task keeps it; its
 * "map_move_x" and "map_zoom" tasks go through the map's `Measurement`.
 */
@RunWith(RobolectricTestRunner::class)
class MapMoveZoomTaskTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun mapMovesToThePointAndZoomsAtOnce() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val map = MapContent.instance
        map.setLocation(Location2(48.0, 16.0))
        MapTaskState.centering.setEnabled(true)

        task("""{"map_move_zoom":{"move_to_lat":50.1,"move_to_lon":14.4,"zoom":7,"animate":false}}""")

        assertEquals(50.1, map.getCenter().lat, 1e-9)
        assertEquals(14.4, map.getCenter().lon, 1e-9)
        assertEquals(15, map.zoom)
        assertFalse(MapTaskState.centering.isEnabled())
    }

    @Test
    fun animatedMoveByPxEndsThereAndKeepsCentering() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val map = MapContent.instance
        map.setViewSize(400, 600)
        map.zoom = 12
        MapTaskState.centering.setEnabled(true)
        map.setCenter(Location2(50.0, 14.0))
        val expected = map.projection.fromScreen(map.viewWidth / 2f + 100f, map.viewHeight / 2f)

        task("""{"map_move_zoom":{"move_by_x":100,"keep_centering":true}}""")
        for (i in 0 until 100) {
            if (!map.hasRunningTasks()) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }

        assertFalse(map.hasRunningTasks())
        assertEquals(expected.lat, map.getCenter().lat, 1e-6)
        assertEquals(expected.lon, map.getCenter().lon, 1e-6)
        assertEquals(12, map.zoom)
        assertTrue(MapTaskState.centering.isEnabled())
    }

    @Test
    fun moveByPxAndZoomTasksGoThroughTheMapsMeasurement() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val map = MapContent.instance
        map.setViewSize(400, 600)
        map.zoom = 12
        map.setCenter(Location2(50.0, 14.0))
        MapTaskState.centering.setEnabled(true)
        val expected = map.projection.fromScreen(map.viewWidth / 2f + 100f, map.viewHeight / 2f)

        task("""{"map_move_x":{"value":100}}""")
        task("""{"map_zoom":{"action":"value","value":5}}""")

        assertEquals(expected.lat, map.getCenter().lat, 1e-6)
        assertEquals(expected.lon, map.getCenter().lon, 1e-6)
        assertEquals(13, map.zoom)
        assertFalse(MapTaskState.centering.isEnabled())
    }

    @Test
    fun undrawnDiagonalMoveIsNotReady() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val map = MapContent.instance
        map.setViewSize(400, 600)
        map.zoom = 12
        map.setCenter(Location2(50.0, 14.0))

        map.measurement.scrollBy(100f, -100f, false)

        assertTrue(map.measurement.lastMoveDistance >= 199)
        assertFalse(map.measurement.isReady())
    }

    // the tasks broadcast with [json]
    private fun task(json: String) {
        app.sendBroadcast(Intent("com.dradenia.locus.ACTION_TASK").putExtra("tasks", json))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
