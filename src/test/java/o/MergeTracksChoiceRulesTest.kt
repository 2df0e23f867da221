package o

import app.Group

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * What the merge dialog of tracks (MergeTracksDialog, as the tracks list's selection opens it)
 * offers and merges: with fewer than two of the chosen tracks found it only asks for two; the
 * tracks are listed oldest first whatever the order chosen, a tapped track goes in the opposite
 * direction, and "delete original tracks" leaves only the merged one.
 */
@RunWith(RobolectricTestRunner::class)
class MergeTracksChoiceRulesTest {

    private var folderId = -1L

    private val store get() = TrackDatabases.DATABASE.getRecorder()

    private fun openMain() = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

    // a stored track of three points northwards from [lat], made at [created]
    private fun storeTrack(name: String, lat: Double, created: Long): Long {
        val track = Track2()
        track.name = name
        track.timeCreated = created
        for (i in 0 until 3) track.locations.add(Location2().apply {
            this.lat = lat + i * 0.001
            lon = 14.0
            time = created + i * 5000L
        })
        return store.insert(track, folderId)
    }

    private fun newFolder() {
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Trips" })
        DbTransaction.commit()
    }

    private fun trackIdsOfFolder(): List<Long> =
        FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            .rawQuery("SELECT _id FROM tracks WHERE parent_id = ?", arrayOf(folderId.toString())).use {
                val ids = ArrayList<Long>()
                while (it.moveToNext()) ids.add(it.getLong(0))
                ids
            }

    private fun openDialog(main: MainActivityGis, ids: LongArray): MergeTracksDialog {
        MergeTracksDialog.show(main, folderId, ids)
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_MERGE_TRACKS") as MergeTracksDialog
    }

    @Test
    fun fewerThanTwoTracksFoundOffersNoMerge() {
        val main = openMain()
        newFolder()
        val id = storeTrack("Trip", 50.0, 1_700_000_000_000L)

        // the second track chosen is gone
        val dialog = openDialog(main, longArrayOf(id, id + 1000))

        val status = dialog.dialogContent().statusView()!!.view
        assertEquals(View.VISIBLE, status.visibility)
        assertEquals(main.getString(R.string.select_at_least_two_objects), status.text.toString())
        assertNull(dialog.dialogContent().buttons()?.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(listOf(id), trackIdsOfFolder())
    }

    @Test
    fun tappedTrackIsMergedBackwardsAndOriginalsDeletedWhenAsked() {
        val main = openMain()
        newFolder()
        val older = storeTrack("Morning", 50.0, 1_700_000_000_000L)
        val newer = storeTrack("Evening", 50.01, 1_700_000_600_000L)

        // chosen newest first, listed oldest first
        val dialog = openDialog(main, longArrayOf(newer, older))
        val recycler = dialog.dialogContent().findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = recycler.adapter as ReorderableListAdapter
        assertEquals(listOf(older, newer), adapter.items.map { it.id })

        // the evening track tapped: it goes in the opposite direction
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1000, 2000)
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(R.drawable.ic_arrow_simple_left, adapter.items[1].iconRes)
        assertEquals(R.drawable.ic_arrow_simple_right, adapter.items[0].iconRes)

        dialog.dialogContent().findViewById<CheckBox>(R.id.check_box_delete_original_tracks).isChecked = true
        dialog.dialogContent().buttons()!!.getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()

        // the merged track is stored by a worker thread, and the originals deleted
        var left = trackIdsOfFolder()
        val until = System.currentTimeMillis() + 15_000L
        while ((left.size != 1 || left[0] == older || left[0] == newer) && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            left = trackIdsOfFolder()
        }
        assertEquals(1, left.size)
        assertFalse(store.exists(older))
        assertFalse(store.exists(newer))
        val merged = store.find(left[0], true)!!
        assertEquals(listOf(50.0, 50.001, 50.002, 50.012, 50.011, 50.01),
            merged.locations.map { Math.round(it.lat * 1000) / 1000.0 })
    }

    // the tracks and folder stored here and the projects the main screen made go, as for a next test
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
