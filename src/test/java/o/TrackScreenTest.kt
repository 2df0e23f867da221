package o

import android.os.Looper
import android.view.ViewGroup
import app.Group
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gui.activities.track.TrackFragmentMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Track screen: a stored track's detail (`TrackItemActions.showDetail`, as a tap on its row in a
 * tracks folder opens it) loads the track's points on a worker thread and starts `TrackActivity`.
 * Its opening builds the info page (`TrackFragmentMain`: map frame, distance, time and third
 * statistic rows), then stops: the chart page, built at opening too (`ViewPagerBinder`), throws at
 * its hidden class lookup.
 */
@RunWith(RobolectricTestRunner::class)
class TrackScreenTest {

    private var folderId = -1L

    @Test
    fun storedTrackDetailBuildsTheInfoPageThenStopsAtTheChartPage() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Walks" })
        DbTransaction.commit()
        val stored = Track2()
        stored.name = "Walk"
        for (i in 0 until 3) stored.locations.add(Location2(50.0 + i * 0.001, 14.0).apply { time = 1_700_000_000_000L + i * 10_000L })
        val trackId = TrackDatabases.DATABASE.getRecorder().insert(stored, folderId)

        // the track as its folder lists it, without its points: they are loaded before the screen starts
        TrackItemActions.getInstance().showDetail(main, TrackDatabases.DATABASE.getRecorder().find(trackId, false)!!)
        var intent: android.content.Intent? = null
        val until = System.currentTimeMillis() + 15_000L
        while (intent == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(main).nextStartedActivity
        }
        assertNotNull(intent)
        assertEquals(TrackActivity::class.java.name, intent!!.component!!.className)

        val screen = Robolectric.buildActivity(TrackActivity::class.java, intent)
        val e = assertThrows(ClassNotFoundException::class.java) { screen.setup() }
        assertTrue(e.message!!.startsWith("hidden class"))
        assertTrue(e.stackTrace.any { it.className == TrackChartFragment::class.java.name })
        assertEquals(3, screen.get().getTrack().locations.size)
        val root = screen.get().supportFragmentManager.fragments.filterIsInstance<TrackFragmentMain>().single().requireView()
        assertNotNull(root.findViewById(R.id.frame_layout_map))
        val stats = listOf(R.id.track_stats_01, R.id.track_stats_02, R.id.track_stats_03)
            .map { (root.findViewById<ViewGroup>(it).getChildAt(0) as StatView<*>).statId }
        assertEquals(listOf(StatsDataLoader.DISTANCE, StatsDataLoader.TIME_TOTAL, 1199), stats)
    }

    // the folder and its track and the projects the main screen made go, as for a next test
    @After
    fun tearDown() {
        if (folderId >= 0) {
            val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            db.delete("locations", "parent_id IN (SELECT _id FROM tracks WHERE parent_id = ?)", arrayOf(folderId.toString()))
            db.delete("tracks", "parent_id = ?", arrayOf(folderId.toString()))
            db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
