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
import org.w3c.dom.Element
import java.io.File
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The files a project's KML and KMZ export (`ExportProjectKmlDialog`, shown directly: no built menu
 * adds its entries; on `KmlExport.exportLayer`) writes: a data layer's file is named after its title made safe
 * for files with the ".kml" ending; packed, only name.kmz is left, holding the KML as doc.kml; a
 * layer stored in another coordinate system is written in WGS 84.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectKmlExportFileRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private lateinit var main: MainActivityGis
    private lateinit var project: Project

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        tearDown()
        // the definitions of WGS 84 and of Web Mercator, as the app's systems database gives them
        CrsHelper.getManager().repository = object : CrsRepository {
            override val all: List<CrsEntity> get() = listOfNotNull(findBySrid(4326), findBySrid(3857))

            override fun findBySrid(srid: Int): CrsEntity? = when (srid) {
                4326 -> CrsEntity(4326, "WGS 84", "EPSG", 4326, "", "+proj=longlat +datum=WGS84 +no_defs")
                3857 -> CrsEntity(3857, "WGS 84 / Pseudo-Mercator", "EPSG", 3857, "",
                    "+proj=merc +a=6378137 +b=6378137 +lat_ts=0 +lon_0=0 +x_0=0 +y_0=0 +k=1 +units=m +nadgrids=@null +no_defs")
                else -> null
            }

            override fun findByName(name: String): CrsEntity? = null

            override fun proj4TextOf(srid: Int): String? = findBySrid(srid)?.proj4text
        }
        project = manager.createProject(null, "Orchard", "", 10)
        project.setOpened(true)
    }

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
        CrsHelper.getManager().repository = null
    }

    @Test
    fun plainExportNamesTheFileAfterTheLayerTitleWithKmlEnding() {
        addLayer("Lípy sever", 4326, 14.42, 50.08)
        val dir = export(false)
        assertEquals(listOf("Lipy_sever.kml"), dir.list()!!.toList())
        assertEquals(listOf(14.42, 50.08), coordinates(File(dir, "Lipy_sever.kml").readText()))
    }

    @Test
    fun packedExportLeavesOnlyTheKmzHoldingDocKml() {
        addLayer("Trees", 4326, 14.42, 50.08)
        val dir = export(true)
        assertEquals(listOf("Trees.kmz"), dir.list()!!.toList())
        ZipFile(File(dir, "Trees.kmz")).use { zip ->
            assertEquals(listOf("doc.kml"), zip.entries().toList().map { it.name })
            val text = zip.getInputStream(zip.getEntry("doc.kml")).bufferedReader().readText()
            assertEquals(listOf(14.42, 50.08), coordinates(text))
        }
    }

    @Test
    fun layerInWebMercatorIsWrittenInWgs84() {
        // 14.42 E, 50.08 N in EPSG:3857
        addLayer("Trees", 3857, 1605227.06, 6460141.98)
        val dir = export(false)
        val (lon, lat) = coordinates(File(dir, "Trees.kml").readText())
        assertEquals(14.42, lon, 1e-6)
        assertEquals(50.08, lat, 1e-6)
    }

    // a point layer titled [title] in the system [crs], with one tree at [x], [y]
    private fun addLayer(title: String, crs: Int, x: Double, y: Double) {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        scheme.setCrsId(crs)
        val layer = LayerDb(id = "trees", layerId = title, scheme = scheme)
        project.getDb().refreshLayer(layer)
        project.updateLayerDb(layer)
        val item = GeoItem()
        item.setValue("name", "Oak")
        item.geometry = MapContext(Coordinate(x, y))
        assertTrue(project.insertItem(layer, item))
    }

    // the project exported by its KML (or, [pack]ed, KMZ) dialog's export button; the target folder
    private fun export(pack: Boolean): File {
        ExportProjectKmlDialog.show(main, project, pack)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        val dir = File(project.projectDir, "export/${if (pack) "kmz" else "kml"}")
        // the files are written by a worker thread; the export dialog closes once they are whole
        for (i in 0 until 600) {
            idle()
            if (ShadowDialog.getLatestDialog() !== dialog && !dialog.isShowing && !dir.list().isNullOrEmpty()) break
            Thread.sleep(25)
        }
        return dir
    }

    // the coordinates of the first Point of a KML [text]
    private fun coordinates(text: String): List<Double> {
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(text.byteInputStream())
        val point = doc.getElementsByTagName("Point").item(0) as Element
        return point.getElementsByTagName("coordinates").item(0).textContent.trim().split(",").map { it.toDouble() }
    }
}
