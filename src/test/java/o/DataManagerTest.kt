package o

import com.dradenia.locus.gui.activities.data.TracksFolderChooser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Data manager, tracks: a folder named in the folder dialog and a track stored in it by the
 * tracks database are listed by the tracks folder list (the rows its screen shows), with the
 * folder holding that one track, none of it shown on the map until the folder is shown.
 */
@RunWith(RobolectricTestRunner::class)
class DataManagerTest {

    @Test
    fun trackFolderIsListedWithItsTrack() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val folderId = FolderEditor.save(FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS), null, "Hikes")
        val track = Track2().apply {
            name = "Ridge walk"
            locations.add(Location2(49.5, 16.0))
            locations.add(Location2(49.501, 16.0))
        }
        val trackId = TrackDatabases.DATABASE.getRecorder().insert(track, folderId)

        val row = folderRow(folderId)!!
        assertEquals("Hikes", row.getName().toString())
        val folder = row.data as SpinnerItem
        assertEquals(folderId, folder.getId())
        assertEquals(WaypointDatabase.Category.NONE, folder.visibility)
        assertEquals(listOf(0, 1), TrackDatabases.DATABASE.getCounts(folderId).toList())

        // showing the folder on the map, as the folder's icon does
        TrackDatabases.DATABASE.loadWaypoints(folderId, WaypointDatabase.LoadMode.LOAD_ALL, null, null)
        assertEquals(listOf(trackId), TrackDatabases.DATABASE.folderStates.getFolderState(folderId).toList())
        val shown = folderRow(folderId)!!.data as SpinnerItem
        assertEquals(WaypointDatabase.Category.ALL, shown.visibility)

        // deleting the folder, as its menu does after the warning, removes it and its track
        FolderActions.showFolder(null, TrackDatabases.DATABASE, folderId, null, true, false)
        assertEquals(null, folderRow(folderId))
        assertEquals(null, TrackDatabases.DATABASE.getRecorder().find(trackId, false))
    }

    // row of the folder in the tracks folder list, null when it isn't listed
    private fun folderRow(folderId: Long): FragmentArgs? =
        listRows().flatMap { it.getChildren() }.firstOrNull { (it.data as SpinnerItem).getId() == folderId }

    // the rows of the tracks folder list, as its screen builds them
    @Suppress("UNCHECKED_CAST")
    private fun listRows(): List<PoiItem> {
        val build = TracksFolderChooser::class.java.getDeclaredMethod("buildItemList")
        build.isAccessible = true
        return build.invoke(TracksFolderChooser()) as List<PoiItem>
    }
}
