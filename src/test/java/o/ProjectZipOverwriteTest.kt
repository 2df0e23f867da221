package o

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gis.gui.projects.ListOfProjectsFragment
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * A project ZIP imported on the projects screen (main screen's action 10301, add menu's "Import
 * project") whose project folder is taken by a read-only project (without a licence the list lets
 * one import only while no other full project is there): ProjectImportController reports 21003 with the project
 * there and the screen asks whether to overwrite it. Yes: the unpacked files replace the folder's
 * and the projects are read again, the project listed (its opening stops when the project database
 * opens, the stop `ProjectOpenTest` keeps); no: the list is shown again, the old project as it was.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectZipOverwriteTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private lateinit var activity: ProjectsActivity
    private lateinit var dir: File
    private lateinit var oldConfig: ByteArray
    private lateinit var newConfig: ByteArray

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
    }

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    /** The projects screen with the project "Orchard" listed, the picked archive of another "Orchard": the question. */
    private fun importTakenProject(): CustomDialog {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        tearDown()
        // the archive: the project file of an "Orchard" of other content and a database (empty)
        val made = manager.createProject(null, "Orchard", "new plots", 10)
        made.closeProject(true)
        newConfig = File(made.projectDir, "config.lb").readBytes()
        manager.removeProject(made)
        val old = manager.createProject(null, "Orchard", "", 10)
        old.closeProject(true)
        // read-only: it takes no place of the projects limit (one project without a licence), so the list lets a project be imported
        old.setPermission(Project.Permission.READ)
        dir = old.projectDir
        oldConfig = File(dir, "config.lb").readBytes()
        assertTrue(!oldConfig.contentEquals(newConfig))
        val zip = File(tmp.root, "orchard.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("config.lb")); out.write(newConfig); out.closeEntry()
            out.putNextEntry(ZipEntry("${dir.name}.db")); out.closeEntry()
        }

        assertTrue(MenuRegistry.open(10301, main))
        activity = Robolectric.buildActivity(ProjectsActivity::class.java, shadow.nextStartedActivity).setup().get()
        idle()
        val menu = activity.findViewById<FloatingActionMenu>(R.id.fam_add_project)
        menu.findViewById<View>(com.dradenia.android.library.core.R.id.fab).performClick()
        fun label(v: View): View? = if (v is TextView && v.text.toString() == activity.getString(R.string.project_import)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { label(g.getChildAt(it)) } }
        label(menu)!!.performClick()
        idle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip)))
        idle()

        // code 21003 with the project of that folder; the question names it
        val state = ViewModelProvider(activity).get(ProjectImportController::class.java).state.value
        assertEquals(21003, (state as ResultState.State.Error<Project>).error.code)
        assertEquals(dir, state.data?.file)
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        assertTrue(dialog.isShowing)
        fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()
        val shown = texts(dialog.window!!.decorView)
        assertTrue(shown.toString(), activity.getString(R.string.overwrite_project, "Orchard") in shown)
        return dialog
    }

    @Test
    fun yesOverwritesProjectFromArchive() {
        val dialog = importTakenProject()
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        idle()

        // the folder holds the archive's files, the project read from them is listed
        assertArrayEquals(newConfig, File(dir, "config.lb").readBytes())
        assertEquals(listOf(dir), manager.sorted(ProjectsManager.SortOrder.BY_NAME).map { it.file })
    }

    @Test
    fun noKeepsOldProject() {
        val dialog = importTakenProject()
        dialog.buttonBar().getButton(DialogInterface.BUTTON_NEGATIVE)!!.performClick()
        idle()

        assertArrayEquals(oldConfig, File(dir, "config.lb").readBytes())
        assertEquals(listOf(dir), manager.sorted(ProjectsManager.SortOrder.BY_NAME).map { it.file })
        // the question is gone, the list is shown again
        assertTrue(!dialog.isShowing)
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frame_layout) is ListOfProjectsFragment)
    }
}
