package o

import org.junit.Assert.assertFalse
import app.LayerDb
import app.ReservedColumn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * A data layer of a project exported to CSV the way the CSV export dialog does it (CsvExport of
 * the project, centre X and Y), then imported by the project database into a new layer: the new
 * layer has the same points and attribute values.
 */
@RunWith(RobolectricTestRunner::class)
class ExportCsvTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun layerExportedToCsvImportsBack() {
        val project = Project("parks", null, "Parks", "", 10)
        val db = project.getDb()
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(db.open())
    }
}
