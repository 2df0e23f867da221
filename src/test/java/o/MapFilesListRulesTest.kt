package o

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/**
 * The map files dialog's remove of a place of offline maps (MapFilesDialog): a path no longer
 * there, whose kind can't be told any more, leaves both stored lists (folders and files) once the
 * remove is confirmed, and the dialog's list; the other places stay.
 */
@RunWith(RobolectricTestRunner::class)
class MapFilesListRulesTest {

    private val outside = File(System.getProperty("java.io.tmpdir"), "map-files-list-" + System.nanoTime())
    private var dialog: MapFilesDialog? = null

    @Test
    fun gonePathLeavesBothLists() {
        val kept = File(outside, "Hills").apply { mkdirs() }
        val gone = File(outside, "Coast").apply { mkdirs() }
        assertTrue(MapFolderManager.processResult(android.content.Intent()
            .putExtra("itemsData", arrayOf(kept.absolutePath, gone.absolutePath))))
        // the same path stored as a file of maps, too
        AppSettings.get().putString("KEY_S_MISC_FILES_MAPS", gone.absolutePath)
        gone.delete()

        // the dialog's storage check reads the device's first external storage
        ShadowEnvironment.addExternalDir("external")
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        MapFilesDialog.show(main)
        ShadowLooper.idleMainLooper()
        dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_FILE_MAP_DIRECTORIES") as MapFilesDialog
        assertEquals(listOf(main.getString(R.string.directories), "Hills", "Coast", main.getString(R.string.files), "Coast"),
            rows().map { texts(it).first() })

        // the folder's row: remove, confirmed
        row("Coast").performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val remove = (0 until popup.menu.size()).map { popup.menu.getItem(it) }
            .single { it.title.toString() == main.getString(R.string.remove) }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(remove)
        ShadowLooper.idleMainLooper()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(kept.absolutePath), MapFolderManager.getMapDirs().map { it.absolutePath })
        assertEquals(emptyList<File>(), MapFolderManager.getMapFiles())
        assertEquals(listOf(main.getString(R.string.directories), "Hills"), rows().map { texts(it).first() })
    }

    private fun rows(): List<View> {
        val list = dialog!!.dialog!!.window!!.decorView.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(name: String): View = rows().first { texts(it).contains(name) }

    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()).filter { it.isNotEmpty() }
        else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else emptyList()

    @After
    fun tearDown() {
        dialog?.dismissAllowingStateLoss()
        ShadowLooper.idleMainLooper()
        AppSettings.remove("KEY_S_MISC_DIRS_MAPS")
        AppSettings.remove("KEY_S_MISC_FILES_MAPS")
        outside.deleteRecursively()
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
