package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The projects' modes under the projects limit (`ProjectsManager.updateModes`, run as projects
 * are added and deleted, on `ProjectLimits.current`): without a licence only the most recently
 * used project keeps full rights and the others may only be exported; deleting the full project
 * gives the next one full rights; a locked (read-only) project keeps its own rights and takes no
 * place of the limit.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectLimitModeRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        removeProjects()
        manager.reloadProjects()
        assertNull(LicenseHolder.get().data)
    }

    @After
    fun tearDown() = removeProjects()

    @Test
    fun pastTheLimitOnlyTheMostRecentProjectIsFull() {
        manager.createProject(null, "Beta", "", 10)
        manager.createProject(null, "Alpha", "", 10)
        manager.createProject(null, "Gamma", "", 10)

        val byUse = manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)
        assertEquals(listOf(Project.Permission.FULL, Project.Permission.EXPORT, Project.Permission.EXPORT),
                byUse.map { it.getPermission() })
    }

    @Test
    fun deletingTheFullProjectGivesTheNextFullRights() {
        manager.createProject(null, "Beta", "", 10)
        manager.createProject(null, "Alpha", "", 10)
        val (full, next) = manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)
        assertEquals(Project.Permission.EXPORT, next.getPermission())

        manager.deleteProject(full)

        assertEquals(listOf(next), manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED))
        assertEquals(Project.Permission.FULL, next.getPermission())
    }

    @Test
    fun lockedProjectKeepsItsRightsAndTakesNoPlace() {
        val locked = manager.createProject(null, "Aaa shared", "", 10)
        locked.setPermission(Project.Permission.READ)
        val own = manager.createProject(null, "Zzz own", "", 10)

        assertEquals(Project.Permission.READ, locked.getPermission())
        assertEquals(Project.Permission.FULL, own.getPermission())
        assertEquals(1, manager.projectCount(false))
    }

    private fun removeProjects() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }
}
