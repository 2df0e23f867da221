package o

import android.content.Intent
import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Points and a track that another app broadcasts with ACTION_DISPLAY_DATA_SILENTLY reach the main
 * map through NodeWriter and IntentHandler. A track sent to be guided is shown too, then its guide
 * (Camera's TrackGuide, measured from the known location at once) stops at
 * TrackGuide.actualizeState's hidden lookup, so no guidance starts.
 */
@RunWith(RobolectricTestRunner::class)
class DisplayDataSilentlyTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun broadcastPointsAndTrackAreShownOnTheMainMap() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()

        val pack = PackPoints("cafes")
        pack.points.add(Track("Cafe A", TrackPoint(50.08, 14.42)))
        pack.points.add(Track("Cafe B", TrackPoint(50.09, 14.43)))
        val track = Track2()
        track.name = "walk"
        track.locations.add(Location2(50.08, 14.42))
        track.locations.add(Location2(50.10, 14.45))

        app.sendBroadcast(Intent("locus.api.android.ACTION_DISPLAY_DATA_SILENTLY")
            .putExtra("INTENT_EXTRA_POINTS_DATA", pack.getAsBytes())
            .putExtra("INTENT_EXTRA_TRACKS_SINGLE", track.getAsBytes()))

        // the receiver hands the data to a background thread
        val items = itemManagerOf(AppContext.mapContent())
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (items.itemByKey("LOCUS_API_PACK_WAYPOINTS_cafes") != null
                && items.itemByKey("LOCUS_API_TRACK_walk") != null) break
            Thread.sleep(20)
        }

        val points = items.itemByKey("LOCUS_API_PACK_WAYPOINTS_cafes") as ClusterOverlay?
        assertNotNull(points)
        assertEquals(2, points!!.trackCount())
        assertEquals(setOf("Cafe A", "Cafe B"), points.tracks().map { it.name }.toSet())
        // points sent without IDs get IDs of their own
        assertTrue(points.tracks().all { it.id > 0 })

        val line = items.itemByKey("LOCUS_API_TRACK_walk") as TrackMarksLayer?
        assertNotNull(line)
        assertEquals(2, line!!.track.locations.size)
        assertEquals(50.10, line.track.locations[1].lat, 1e-9)
    }

    @Test
    fun broadcastTracksAfterAnEmptyOneAreShown() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()

        val empty = Track2()
        empty.name = "empty"
        val track = Track2()
        track.name = "after"
        track.locations.add(Location2(50.08, 14.42))
        track.locations.add(Location2(50.10, 14.45))

        app.sendBroadcast(Intent("locus.api.android.ACTION_DISPLAY_DATA_SILENTLY")
            .putExtra("INTENT_EXTRA_TRACKS_MULTI", ByteWriter().apply { writeList(listOf(empty, track)) }.toByteArray()))

        val items = itemManagerOf(AppContext.mapContent())
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (items.itemByKey("LOCUS_API_TRACK_after") != null) break
            Thread.sleep(20)
        }
        assertNotNull(items.itemByKey("LOCUS_API_TRACK_after"))
    }

    @Test
    fun broadcastTrackToGuideIsShownAndItsGuideStopsAtTheHiddenLookup() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()

        val track = Track2()
        track.name = "ride"
        track.locations.add(Location2(49.19, 16.60))
        track.locations.add(Location2(49.20, 16.62))

        app.sendBroadcast(Intent("locus.api.android.ACTION_DISPLAY_DATA_SILENTLY")
            .putExtra("INTENT_EXTRA_TRACKS_SINGLE", track.getAsBytes())
            .putExtra("INTENT_EXTRA_START_NAVIGATION", true))

        val items = itemManagerOf(AppContext.mapContent())
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (items.itemByKey("LOCUS_API_TRACK_ride") != null) break
            Thread.sleep(20)
        }
        Thread.sleep(200)

        // the track is shown; Camera's guide then stops at TrackGuide.actualizeState's hidden lookup, so no guidance starts
        val line = items.itemByKey("LOCUS_API_TRACK_ride") as TrackMarksLayer?
        assertNotNull(line)
        assertEquals("ride", line!!.track.name)
        assertFalse(AppContext.guidance.isGuiding())
    }

    @After
    fun tearDown() {
        AppContext.guidance.stopGuidance()
    }
}
