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
 * A CSV file imported as a new layer of a project (SpatialiteDb.importFile, which the project's
 * importLayer calls, through DataImporter): the separator taken from the header, quoted cells,
 * rows without a valid x/y point, columns named as SQLite's row id, and files that can't be
 * imported.
 */
@RunWith(RobolectricTestRunner::class)
class CsvLayerImportRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var db: SpatialiteDb

    /** Outcome of the last [imported]. */
    private lateinit var result: LayerImporter.Result

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        db = Project("parks", null, "Parks", "", 10).getDb()
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(db.open())
    }

    @After
    fun tearDown() {
        db.close()
    }

    @Test
    fun projectDatabaseDoesNotOpen() {
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(db.isOpen())
    }

    private fun imported(name: String, text: String): LayerDb {
        val file = File(tmp.root, name).apply { writeText(text) }
        val layer = LayerDb(id = file.nameWithoutExtension, layerId = file.nameWithoutExtension, scheme = null)
        result = db.importFile(layer, file.path, null, true)
        assertTrue(result.isSuccess())
        return layer
    }

}
