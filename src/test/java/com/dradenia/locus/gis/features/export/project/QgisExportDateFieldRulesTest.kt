package com.dradenia.locus.gis.features.export.project

import android.content.DialogInterface
import android.os.Looper
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import o.AttributeType
import o.Coordinate
import o.CrsEntity
import o.CrsHelper
import o.CrsRepository
import o.GeoItem
import o.GeometryType
import o.LayerScheme
import o.MapContext
import o.Project
import o.ProjectsManager
import o.SchemeAttribute
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.sql.DriverManager
import java.util.zip.ZipFile

/**
 * The fields of a project's QGIS export (`ExportProjectQgisDialog` on `QgisExporter`,
 * `QgisProjectExporter` and `QgisDbManager`): each date field of a layer gets a "qg__" companion
 * column in the exported database, holding a date and time as ISO text to the second and a date
 * alone as its day, an unset date none, and the project file lists the companion among the layer's
 * fields; the project's own database and layer keep no companion.
 */
@RunWith(RobolectricTestRunner::class)
class QgisExportDateFieldRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private lateinit var main: MainActivityGis
    private lateinit var project: Project
    private var repository: CrsRepository? = null

    @Before
    fun setUp() {
        repository = CrsHelper.getManager().repository
        CrsHelper.getManager().repository = object : CrsRepository {
            override val all: List<CrsEntity> get() = listOfNotNull(findBySrid(4326))
            override fun findBySrid(srid: Int): CrsEntity? = if (srid != 4326) null else
                CrsEntity(4326, "WGS 84", "EPSG", 4326, "GEOGCS[\"WGS 84\"]", "+proj=longlat +datum=WGS84 +no_defs")
            override fun findByName(name: String): CrsEntity? = null
            override fun proj4TextOf(srid: Int): String? = findBySrid(srid)?.proj4text
        }
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        removeProjects()
        project = manager.createProject(null, "Visits", "", 10)
        project.setOpened(true)
    }

    @After
    fun tearDown() {
        removeProjects()
        CrsHelper.getManager().repository = repository
    }

    @Test
    fun dateFieldsGetIsoCompanionsInTheExportOnly() {
        val layer = layer("visits", GeometryType.POINT,
                SchemeAttribute("seen", "Seen", AttributeType.DATE),
                SchemeAttribute("day", "Day", AttributeType.DATE_ONLY))
        // 2024-03-05 14:30:15 UTC and 2024-03-06 00:00 UTC, then a visit without dates
        insert(layer, mapOf("seen" to 1709649015000L, "day" to 1709683200000L))
        insert(layer, mapOf())

        val (qgs, rows) = export("SELECT qg__seen, qg__day FROM visits ORDER BY rowid")

        assertEquals(listOf(listOf("2024-03-05T14:30:15", "2024-03-06"), listOf(null, null)), rows)
        assertTrue(qgs, qgs.contains("<field name=\"qg__seen\""))
        assertTrue(qgs, qgs.contains("<field name=\"qg__day\""))
        assertTrue(project.getLayerDb("visits")!!.getScheme()!!.indexOfName("qg__seen") < 0)
        DriverManager.getConnection("jdbc:sqlite:" + project.getDb().getFile().absolutePath).use { c ->
            val columns = ArrayList<String>()
            val rs = c.createStatement().executeQuery("PRAGMA table_info(visits)")
            while (rs.next()) columns.add(rs.getString("name"))
            assertFalse(columns.toString(), columns.any { it.startsWith("qg__") })
        }
    }

    private fun layer(id: String, type: GeometryType, vararg attributes: SchemeAttribute): LayerDb {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        attributes.forEach { scheme.addAttribute(it) }
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, type)
        val layer = LayerDb(id = id, layerId = id, scheme = scheme)
        project.getDb().refreshLayer(layer)
        project.updateLayerDb(layer)
        return project.getLayerDb(id)!!
    }

    private fun insert(layer: LayerDb, values: Map<String, Any>) {
        val item = GeoItem()
        values.forEach { (k, v) -> item.setValue(k, v) }
        item.geometry = MapContext(Coordinate(14.42, 50.08))
        assertTrue(project.insertItem(layer, item))
    }

    /**
     * The project exported by the QGIS export dialog's button into a folder: the text of its .qgs
     * and the rows [query] gives on its database.
     */
    private fun export(query: String): Pair<String, List<List<String?>>> {
        val target = tmp.newFolder("qgis")
        ExportProjectQgisDialog.startExport(main, arrayListOf(project.id), target.absolutePath)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        var zip: File? = null
        // the files are written by a worker thread; the export dialog closes once they are whole
        for (i in 0 until 600) {
            idle()
            zip = target.listFiles { f -> f.name.endsWith(".zip") }?.firstOrNull()
            if (zip != null && ShadowDialog.getLatestDialog() !== dialog && !dialog.isShowing) break
            Thread.sleep(25)
        }
        assertNotNull("no archive in $target", zip)
        ZipFile(zip!!).use { z ->
            val qgs = z.getInputStream(z.entries().toList().first { it.name.endsWith(".qgs") }).reader().readText()
            val dbName = project.getDb().getFile().name
            val db = tmp.newFile("export.sqlite")
            z.getInputStream(z.getEntry(dbName)).use { input -> db.outputStream().use { input.copyTo(it) } }
            val rows = ArrayList<List<String?>>()
            DriverManager.getConnection("jdbc:sqlite:" + db.absolutePath).use { c ->
                val rs = c.createStatement().executeQuery(query)
                while (rs.next()) rows.add((1..rs.metaData.columnCount).map { rs.getString(it) })
            }
            return qgs to rows
        }
    }

    private fun removeProjects() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }
}
