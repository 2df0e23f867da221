package app
import o.AppInfo

import com.dradenia.locus.gis.core.MainActivityGis
import o.AttributeType
import o.Coordinate
import o.GeoItem
import o.Geometry
import o.GeometryType
import o.LayerScheme
import o.LineStringGeometry
import o.MapContext
import o.Project
import o.ProjectsManager
import o.SchemeAttribute
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The lines of a project's TXT export (`TxtExporter.export`, as `ExportTxtDialog.exportItem`
 * runs it): tabs and line breaks inside a value become spaces so a feature stays one line of its
 * columns, a value never set is an empty cell, a line's X and Y are the centre of its geometry,
 * and each data layer gets its own file named after its title made safe for files.
 */
@RunWith(RobolectricTestRunner::class)
class TxtExportCellRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()
    private lateinit var project: Project

    @Before
    fun setUp() {
        AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        tearDown()
        project = manager.createProject(null, "Orchard", "", 10)
        project.setOpened(true)
    }

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun tabsAndLineBreaksInValuesBecomeSpacesAndUnsetValuesEmptyCells() {
        val layer = addLayer("trees", "Trees", GeometryType.POINT)
        add(layer, "Old\toak\nby the\r\ngate", "4", MapContext(Coordinate(14.42, 50.08)))
        add(layer, "Pear", null, MapContext(Coordinate(14.43, 50.09)))
        val lines = export()["Trees.txt"]!!
        assertEquals(3, lines.size)
        assertEquals(listOf("Old oak by the  gate", "4"), lines[1].split("\t").drop(3))
        assertEquals(listOf("Pear", ""), lines[2].split("\t").drop(3))
    }

    @Test
    fun aLineIsPlacedAtTheCentreOfItsGeometry() {
        val layer = addLayer("paths", "Paths", GeometryType.LINESTRING)
        add(layer, "Ridge", "1", LineStringGeometry(arrayOf(Coordinate(14.0, 50.0), Coordinate(14.2, 50.0))))
        val cells = export()["Paths.txt"]!![1].split("\t")
        assertEquals(14.1, cells[1].toDouble(), 1e-9)
        assertEquals(50.0, cells[2].toDouble(), 1e-9)
    }

    @Test
    fun eachDataLayerGetsAFileNamedAfterItsSafeTitle() {
        add(addLayer("trees", "Stromy: jih", GeometryType.POINT), "Oak", "4", MapContext(Coordinate(14.42, 50.08)))
        add(addLayer("paths", "Paths", GeometryType.LINESTRING), "Ridge", "1",
            LineStringGeometry(arrayOf(Coordinate(14.0, 50.0), Coordinate(14.2, 50.0))))
        val files = export()
        assertEquals(setOf("Stromy-_jih.txt", "Paths.txt"), files.keys)
        assertEquals("Oak", files["Stromy-_jih.txt"]!![1].split("\t")[3])
        assertEquals("Ridge", files["Paths.txt"]!![1].split("\t")[3])
    }

    private fun addLayer(id: String, title: String, type: GeometryType): LayerDb {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addAttribute(SchemeAttribute("height", "Height", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, type)
        val layer = LayerDb(id = id, layerId = title, scheme = scheme)
        project.getDb().refreshLayer(layer)
        project.updateLayerDb(layer)
        return layer
    }

    private fun add(layer: LayerDb, name: String, height: String?, geometry: Geometry) {
        val item = GeoItem()
        item.setValue("name", name)
        if (height != null) item.setValue("height", height)
        item.geometry = geometry
        assertTrue(project.insertItem(layer, item))
    }

    // the project exported as the TXT dialog does it; each written file's lines by its name
    private fun export(): Map<String, List<String>> {
        val dir = tmp.newFolder("txt")
        val result = TxtExporter(project, dir).export(project, object : Project.ProgressListener {
            override fun onMessage(msg: String) {}
            override fun onProgress(progress: Int) {}
        })
        assertTrue(result.isSuccess)
        return dir.listFiles()!!.associate { it.name to it.readLines() }
    }
}
