package o

import app.LayerDb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * importLayer calls, through DataImporter): the separator taken from the header, quoted cells,
 * rows without a valid x/y point, columns named as SQLite's row id, and files that can't be
 * imported.
 */
@RunWith(RobolectricTestRunner::class)
class CsvLayerImportRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var db: ProjectDb

    /** Outcome of the last [imported]. */
    private lateinit var result: LayerImporter.Result

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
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
    fun rowsWithoutValidCoordinatesAreSkipped() {
        // DataImporter's rule: only columns named x, y (and z) give the point, a header-less file
        // has it in its first two columns, and a row without a valid point is skipped and counted
        val plain = imported("heights.csv", "name,height\nOak,21\nLinden,12\n")
        assertEquals(GeometryType.POINT, plain.getScheme()!!.getGeometryType())
        assertEquals(0, db.countItems(plain, null))

        val broken = imported("trees.csv", "name,x,y\nOak,14.4,50.1\nLinden,east,50.2\nAsh,200,50.3\n")
        assertEquals(2, result.getSkipped())
        assertEquals(listOf("Oak"), items(broken).map { it.getValue("name") })

        val lonLat = imported("limes.csv", "name,lon,lat\nLime,14.4,50.1\n")
        assertEquals(0, db.countItems(lonLat, null))

        val bare = imported("points.csv", "14.4,50.1\n16.6,49.2\n")
        assertEquals(2, result.getCount())
        assertEquals(listOf(14.4, 16.6), items(bare).map { it.geometry!!.coordinates()[0].x })
    }

    @Test
    fun rowIdColumnsAreRenamed() {
        val layer = imported("rows.csv", "name,ROWID,x,y\nOak,7,14.4,50.1\n")
        val names = layer.getScheme()!!.getAttributes(false).map { it.getName() }
        assertTrue(names.toString(), "rowid_01" in names && names.none { it.equals("rowid", true) })
        assertEquals("Oak", items(layer)[0].getValue("name"))
    }

    @Test
    fun blankMissingOrOtherFilesAreNotImported() {
        // DataImporter's rule: a CSV file without rows imports as an empty layer
        val blank = imported("blank.csv", "\n  \n")
        assertEquals(0, db.countItems(blank, null))
        assertFalse(db.importFile(LayerDb(id = "gone", layerId = "Gone", scheme = null),
                File(tmp.root, "gone.csv").path, null, true).isSuccess())
        val text = File(tmp.root, "notes.txt").apply { writeText("name,X,Y\nOak,14.4,50.1\n") }
        assertFalse(db.importFile(LayerDb(id = "notes", layerId = "Notes", scheme = null), text.path, null, true).isSuccess())
    }

    private fun imported(name: String, text: String): LayerDb {
        val file = File(tmp.root, name).apply { writeText(text) }
        val layer = LayerDb(id = file.nameWithoutExtension, layerId = file.nameWithoutExtension, scheme = null)
        result = db.importFile(layer, file.path, null, true)
        assertTrue(result.isSuccess())
        return layer
    }

    /** Features of [layer] with a point, in the order of their ids. */
    private fun items(layer: LayerDb): List<GeoItem> {
        val matches = MatchInfo()
        db.findItemsInBox(layer, GeoBounds(-180.0, -90.0, 180.0, 90.0), matches, false)
        return matches.getIds().sorted().map { db.loadItem(layer, it)!! }
    }
}
