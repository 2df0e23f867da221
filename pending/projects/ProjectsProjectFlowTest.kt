package o

import app.LayerDb
import app.ReservedColumn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProjectsProjectFlowTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun createOpenAddLayerReopen() {
        AppContext.init(RuntimeEnvironment.getApplication())
        AppPaths.ROOT_DIR = tmp.root.path + "/"
        val p = Project(null, "Trees", "Trees project", 10)
        var opened = false
        p.open { opened = it }
        assertTrue(opened)

        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.setGeometryType(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val lDb = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        p.updateLayerDb(lDb)
        val item = GeoItem()
        item.setValue("name", "Oak")
        item.geometry = MapContext(Coordinate(14.4, 50.1))
        assertTrue(p.insertItem(lDb, item))
        p.closeProject(true)

        val p2 = Project(p.getProjectDir())
        var opened2 = false
        p2.open { opened2 = it }
        assertTrue(opened2)
        val l2 = p2.getLayerDb("trees")
        assertNotNull(l2)
        assertEquals(1, p2.countItems(l2, null))
        assertEquals("Trees project", p2.getTitle(false).toString())
        assertTrue(p2.removeLayer(l2))
        assertFalse(p2.hasDbLayer("trees"))
        p2.closeProject(true)
        assertTrue(p2.updateProject("Trees2", "Renamed", null, 10, 0))
        assertTrue(File(tmp.root, "projects/Trees2").exists())
    }
}
