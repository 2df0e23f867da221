package o

import android.os.Looper
import com.dradenia.locus.core.gis.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The projects read from the projects folder ([ProjectsManager.reloadProjects]): a folder without
 * a project file is no project, one whose project file is cut short is reported by its name and
 * left out, and the other projects still load.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectsLoadErrorsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        manager.reloadProjects()
    }

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun brokenProjectIsReportedAndOthersLoad() {
        manager.createProject(null, "Orchard", "", 10).closeProject(true)
        val broken = manager.createProject(null, "Meadow", "", 10)
        broken.closeProject(true)
        val config = File(broken.projectDir, "config.lb")
        config.writeBytes(config.readBytes().copyOf(config.length().toInt() / 2))
        File(manager.projectsDir(), "notes").mkdirs()
        File(manager.projectsDir(), "notes/readme.txt").writeText("no project")

        manager.reloadProjects()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("Orchard"), manager.sorted(ProjectsManager.SortOrder.BY_NAME).map { it.title })
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(
                R.string.problem_with_loading_project_X, broken.projectDir.name)))
    }
}
