package o

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The file manager opened from the main screen as its settings item opens it (action 10066): its
 * base page lists the files of the app's root folder, and a folder tapped there shows its files.
 */
@RunWith(RobolectricTestRunner::class)
class FileManagerTest {

    // the files made in the app's root folder, removed again after the test
    private val made = ArrayList<File>()

    @Test
    fun rootFolderListedAndFolderOpened() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val root = o.AppInfo.getRootDir()
        val note = File(root, "fm_note.txt").apply { writeText("note") }
        val folder = File(root, "fm_folder").apply { mkdirs() }
        val inner = File(folder, "fm_inner.gpx").apply { writeText("<gpx/>") }
        made += listOf(inner, folder, note)

        // the settings item "File manager" opens action 10066
        FileManagerIntroClickFactory().onClick(main, Preference(main))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(FileManagerActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(FileManagerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val page = screen.supportFragmentManager.fragments.filterIsInstance<app.FolderListFragment>().single()
        val list = findList(page.requireView())
        val rows = titles(list)
        assertTrue(rows.toString(), rows.contains("fm_note.txt"))
        assertTrue(rows.toString(), rows.contains("fm_folder/"))

        // the folder opened: its files
        clickRow(list, rows.indexOf("fm_folder/"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("fm_inner.gpx"), titles(list))
    }

    private fun titles(list: RecyclerView): List<String> =
        (list.adapter as app.FileListAdapter).items().map { it.title.toString() }

    private fun findList(view: View): RecyclerView {
        if (view is RecyclerView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                try {
                    return findList(view.getChildAt(i))
                } catch (e: NoSuchElementException) {
                    // look further
                }
            }
        }
        throw NoSuchElementException("no list in $view")
    }

    private fun clickRow(list: RecyclerView, position: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    // the files made and the projects the main screen made go, as for a next test
    @After
    fun tearDown() {
        made.forEach { it.delete() }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
