package o

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * A project ZIP imported on the projects screen (the main screen's projects action 10301): its add
 * menu's "Import project" (param_enable_import_project_zip) opens the file picker; the picked
 * archive goes through the first commit's ProjectImportController: its content becomes the project
 * folder named after its database and the projects are read again, the new project listed. Its
 * opening stops when the project database opens (the stop `ProjectOpenTest` keeps).
 */
@RunWith(RobolectricTestRunner::class)
class ProjectImportZipTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
    }

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun pickedProjectZipBecomesListedProjectFolder() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        tearDown()
        // an exported project: its project file and its database at the top of the archive
        val made = manager.createProject(null, "Survey", "", 10)
        made.closeProject(true)
        val config = File(made.projectDir, "config.lb").readBytes()
        val name = made.projectDir.name
        manager.removeProject(made)
        val zip = File(tmp.root, "survey.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("config.lb")); out.write(config); out.closeEntry()
            out.putNextEntry(ZipEntry("$name.db")); out.closeEntry()
        }

        assertTrue(MenuRegistry.open(10301, main))
        val activity = Robolectric.buildActivity(ProjectsActivity::class.java, shadow.nextStartedActivity).setup().get()
        idle()
        // the list's add menu, its entry "Import project": the file picker
        val menu = activity.findViewById<FloatingActionMenu>(R.id.fam_add_project)
        menu.findViewById<View>(com.dradenia.android.library.core.R.id.fab).performClick()
        fun label(v: View): View? = if (v is TextView && v.text.toString() == activity.getString(R.string.project_import)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { label(g.getChildAt(it)) } }
        label(menu)!!.performClick()
        idle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(picker)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip)))
        idle()

        // the archive's content is the project folder named after its database, listed by the manager
        val dir = File(manager.projectsDir(), name)
        assertTrue(File(dir, "config.lb").isFile)
        assertTrue(File(dir, "$name.db").isFile)
        assertEquals(dir, manager.findByName(name)?.file)
    }
}
