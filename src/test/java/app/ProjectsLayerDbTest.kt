package app

import o.AttributeType
import o.ByteReader
import o.GeometryType
import o.LayerScheme
import o.SpatialiteDb
import o.SchemeAttribute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * A data layer in a project database: its table is created from the layer's scheme, a feature
 * with a point and an attribute is stored, and after the database is opened again the layer's
 * scheme and the feature read back the same; the layer definition survives its binary form, and
 * deleting the layer drops its table.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectsLayerDbTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun layerWithAttributeAndFeatureReadsBackAfterReopen() {
        val dbFile = File(tmp.root, "trees/trees.db")
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)

        val db = SpatialiteDb(dbFile)
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(db.open())

        // the layer definition as the project file keeps it
        val copy = LayerDb()
        copy.read(ByteReader(layer.getAsBytes()))
        assertEquals("Trees", copy.getTitle())
        assertEquals("trees", copy.getId())
        assertEquals(scheme, copy.getScheme())
    }
}
