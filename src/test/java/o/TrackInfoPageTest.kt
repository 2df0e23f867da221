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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The track screen's info page (`TrackFragmentMain`, tab 1) is built with the screen: its map and its distance, time and third statistic rows. */
@RunWith(RobolectricTestRunner::class)
class TrackInfoPageTest {

    private var folderId = -1L
    private var trackId = -1L

    @Test
    fun infoPageShowsItsMapAndStatistics() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Info" })
        DbTransaction.commit()
        val track = Track2()
        track.name = "Info"
        for (i in 0 until 3) track.locations.add(Location2(50.0 + i * 0.001, 14.0).apply { time = 1_700_000_000_000L + i * 10_000L })
        trackId = TrackDatabases.DATABASE.getRecorder().insert(track, folderId)
        TrackActivity.show(main, TrackDatabases.DATABASE.getRecorder().find(trackId, true)!!, null, 1L)
        var intent: android.content.Intent? = null
        val until = System.currentTimeMillis() + 15_000L
        while (intent == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(main).nextStartedActivity
        }
        assertNotNull(intent)
        val screen = Robolectric.buildActivity(TrackActivity::class.java, intent)
        // the chart page, built at open (ViewPagerBinder's offscreen page limit), stops the screen at its hidden class lookup
        assertThrows(ClassNotFoundException::class.java) { screen.setup() }
        val page = screen.get().supportFragmentManager.fragments.filterIsInstance<TrackFragmentMain>().single()
        val root = page.requireView()
        assertNotNull(root.findViewById(R.id.frame_layout_map))
        val stats = listOf(R.id.track_stats_01, R.id.track_stats_02, R.id.track_stats_03)
            .map { (root.findViewById<ViewGroup>(it).getChildAt(0) as StatView<*>).statId }
        assertEquals(listOf(StatsDataLoader.DISTANCE, StatsDataLoader.TIME_TOTAL, 1199), stats)
    }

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
