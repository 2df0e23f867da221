package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipFile

/**
 * Packing an exported shapefile ([ShpExport.pack]): its files go into name.zip, also when the
 * same name was packed into that folder before.
 */
@RunWith(RobolectricTestRunner::class)
class ShpExportPackRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun sameNamePackedAgainReplacesZip() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val project = ProjectManager.getInstance().createProject(null, "Park", "", 10)
        val dir = tmp.newFolder("export")
        val export = ShpExport(project, dir)
        for (pass in 1..2) {
            File(dir, "park.shp").writeText("shp $pass")
            File(dir, "park.dbf").writeText("dbf $pass")
            export.pack("park")
        }

        ZipFile(File(dir, "park.zip")).use { zip ->
            assertEquals(listOf("park.dbf", "park.shp"), zip.entries().toList().map { it.name }.sorted())
        }
        assertEquals(listOf("park.zip"), dir.list()!!.toList())
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
