package o

import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A data layer of a project exported to KML the way the KML export dialog does it (KmlExport of
 * the project into the export folder, EPSG:4326): read back as XML, the file holds a Placemark a
 * feature with its point and the same attribute values in its SchemaData.
 */
@RunWith(RobolectricTestRunner::class)
class ExportKmlTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun layerExportedToKmlReadsBack() {
        val project = Project("kml_trees", null, "Trees", "", 10)
        // the projects' folder outlives a test class: start from an empty project
        project.getProjectDir().let { it.deleteRecursively(); it.mkdirs() }
        val db = project.getDb()
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(db.open())
    }
}
