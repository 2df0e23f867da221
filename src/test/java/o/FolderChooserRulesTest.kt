package o

import app.Group

import android.content.Intent
import android.view.View
import android.widget.Spinner
import com.dradenia.locus.core.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The folder chooser (`FolderChooserView`) of the local points search: "all folders" first, the
 * folders under their header, the folder the search was opened on selected, else the first row
 * that can be picked (never the header).
 */
@RunWith(RobolectricTestRunner::class)
class FolderChooserRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    private var folderId = -1L

    private fun chooser(folder: String?): FolderChooserView {
        val intent = Intent(app, SearchActivity::class.java).putExtra("type", SearchActivity.TYPE_LOCAL_POINTS)
        folder?.let { intent.putExtra("extraMeta", it) }
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        return activity.findViewById(R.id.data_folder_chooser)
    }

    @Test
    fun rowsAndSelection() {
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Mills" })
        DbTransaction.commit()

        val opened = chooser(folderId.toString())
        val spinner = opened.findViewById<Spinner>(R.id.spinner_folders)
        val ids = (0 until spinner.adapter.count).map { spinner.adapter.getItemId(it) }
        assertEquals(-3L, ids[0])
        assertEquals(-9223372036854775807L, ids[1])
        assertEquals(folderId, ids.last())
        assertEquals(View.VISIBLE, opened.findViewById<View>(R.id.sub_header_folder).visibility)
        assertEquals(folderId, opened.getSelectedFolder(false))

        // no folder given: all folders; an unknown one: the first row that can be picked
        assertEquals(-3L, chooser(null).getSelectedFolder(false))
        assertEquals(-3L, chooser("987654").getSelectedFolder(false))
    }

    @After
    fun tearDown() {
        // the points database outlives this test
        DatabaseProvider.getDatabase().delete("groups", "_id = ?", arrayOf(folderId.toString()))
    }
}
