package o

import app.LayerDb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * A CSV file imported as a new layer of a project (ProjectDb.importFile, which the project's
 * importLayer calls): the separator taken from the header, quoted cells, a file without
 * coordinate columns or with a broken coordinate, and files that can't be imported.
 */
@RunWith(RobolectricTestRunner::class)
class CsvLayerImportRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var db: ProjectDb

    @Before
    fun setUp() {
        app.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        db = Project("parks", null, "Parks", "", 10).getDb()
        assertTrue(db.isOpen() || db.open())
    }

    @After
    fun tearDown() {
        db.close()
    }

    @Test
    fun semicolonSeparatorAndQuotedCells() {
        val layer = imported("cafes.csv", "name;note;X;Y\n\"Café \"\"U Mostu\"\"\";\"open; daily\";14.4;50.1\n")
        val items = items(layer)
        assertEquals(1, items.size)
        assertEquals("Café \"U Mostu\"", items[0].getValue("name"))
        assertEquals("open; daily", items[0].getValue("note"))
        assertEquals(14.4, items[0].geometry!!.coordinates()[0].x, 1e-9)
    }

    @Test
    fun withoutCoordinatesRowsHaveNoGeometry() {
        val plain = imported("heights.csv", "name,height\nOak,21\nLinden,12\n")
        assertNull(plain.getScheme()!!.getGeometryType())
        assertEquals(2, db.countItems(plain, null))

        // a row whose coordinate is no number is kept without a point
        val broken = imported("trees.csv", "name,lon,lat\nOak,14.4,50.1\nLinden,east,50.2\n")
        assertEquals(GeometryType.POINT, broken.getScheme()!!.getGeometryType())
        assertEquals(2, db.countItems(broken, null))
        assertEquals(listOf("Oak"), items(broken).map { it.getValue("name") })
    }

    @Test
    fun blankMissingOrOtherFilesAreNotImported() {
        val blank = File(tmp.root, "blank.csv").apply { writeText("\n  \n") }
        assertFalse(db.importFile(LayerDb(id = "blank", layerId = "Blank", scheme = null), blank.path, null, true).isSuccess())
        assertFalse(db.importFile(LayerDb(id = "gone", layerId = "Gone", scheme = null),
                File(tmp.root, "gone.csv").path, null, true).isSuccess())
        val text = File(tmp.root, "notes.txt").apply { writeText("name,X,Y\nOak,14.4,50.1\n") }
        assertFalse(db.importFile(LayerDb(id = "notes", layerId = "Notes", scheme = null), text.path, null, true).isSuccess())
    }

    private fun imported(name: String, text: String): LayerDb {
        val file = File(tmp.root, name).apply { writeText(text) }
        val layer = LayerDb(id = file.nameWithoutExtension, layerId = file.nameWithoutExtension, scheme = null)
        assertTrue(db.importFile(layer, file.path, null, true).isSuccess())
        return layer
    }

    /** Features of [layer] with a point, in the order of their ids. */
    private fun items(layer: LayerDb): List<GeoItem> {
        val matches = MatchInfo()
        db.findItemsInBox(layer, GeoBounds(-180.0, -90.0, 180.0, 90.0), matches, false)
        return matches.getIds().sorted().map { db.loadItem(layer, it)!! }
    }
}
