package o

import android.os.Looper
import com.dradenia.locus.core.gis.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The list of projects' import of a project ZIP ([ProjectImportController.importProjectZip]) refuses
 * what is no exported project: an archive without the project file or with more than one database
 * at its top, one whose project folder is taken (the project there stays as it was) and an
 * archive that can't be read; each tells why and adds no project.
 * The first commit's model puts why in its state (code and text) instead of a toast: the checks read it there.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectZipImportErrorsTest {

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
    fun archiveWithoutProjectFileOrWithTwoDatabasesIsNoProject() {
        val invalid = RuntimeEnvironment.getApplication().getString(R.string.archive_isnt_valid_project)

        import(zip("no_config.zip", "trip.db" to "db"))
        assertEquals(invalid, error()!!.error.message.toString())
        assertEquals(0, manager.countProjects())

        import(zip("two_db.zip", "config.lb" to "cfg", "trip.db" to "db", "copy.db" to "db"))
        assertEquals(invalid, error()!!.error.message.toString())
        assertEquals(0, manager.countProjects())
        assertEquals(false, File(manager.projectsDir(), "trip").exists())
    }

    @Test
    fun takenProjectFolderIsNotOverwritten() {
        val project = manager.createProject(null, "Orchard", "", 10)
        project.closeProject(true)
        val config = File(project.projectDir, "config.lb")
        val before = config.readBytes()

        import(zip("orchard.zip", "config.lb" to "other", "${project.projectDir.name}.db" to "db"))

        // code 21003: the project of that folder exists (the screen asks whether to overwrite it)
        assertEquals(21003, error()!!.error.code)
        assertEquals(project.file, error()!!.data!!.file)
        assertArrayEquals(before, config.readBytes())
        assertEquals(1, manager.countProjects())
    }

    @Test
    fun unreadableArchiveShowsItsName() {
        import(File(tmp.root, "gone.zip"))
        assertEquals(21001, error()!!.error.code)
        assertTrue(error()!!.error.cause.toString(), error()!!.error.cause.toString().contains("gone.zip"))
        assertEquals(0, manager.countProjects())
    }

    private val model = ProjectImportController()

    private fun import(file: File) {
        model.importProjectZip(file)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun error() = model.state.value as? ResultState.State.Error<Project>

    /** A ZIP of [entries] (name to text) at its top. */
    private fun zip(name: String, vararg entries: Pair<String, String>): File {
        val file = File(tmp.root, name)
        ZipOutputStream(file.outputStream()).use { out ->
            for ((entry, text) in entries) {
                out.putNextEntry(ZipEntry(entry))
                out.write(text.toByteArray())
                out.closeEntry()
            }
        }
        return file
    }
}
