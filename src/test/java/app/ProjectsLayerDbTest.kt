package app

import o.AttributeType
import o.ByteReader
import o.Coordinate
import o.GeoItem
import o.GeometryType
import o.LayerScheme
import o.MapContext
import o.ProjectDb
import o.SchemeAttribute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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

        val db = ProjectDb(dbFile)
        assertTrue(db.open())
        db.refreshLayer(layer)
        val item = GeoItem()
        item.setValue("name", "Oak")
        item.geometry = MapContext(Coordinate(14.42, 50.08))
        assertTrue(db.saveItem(layer, item))
        assertTrue(item.id > 0)
        db.close()

        val reopened = ProjectDb(dbFile)
        assertTrue(reopened.open())
        assertEquals(listOf("trees"), reopened.getTables())
        val read = reopened.readScheme("trees")!!
        assertEquals(GeometryType.POINT, read.getGeometryType())
        assertEquals("ID", read.getName(read.getIdColumnIndex()))
        assertEquals(listOf("name"), read.getAttributes(false).map { it.getName() })

        val layerRead = LayerDb(id = "trees", layerId = "Trees", scheme = read)
        assertEquals(1, reopened.countItems(layerRead, null))
        val loaded = reopened.loadItem(layerRead, item.id)!!
        assertEquals("Oak", loaded.getValue("name"))
        val point = loaded.geometry!!.coordinates()[0]
        assertEquals(14.42, point.x, 1e-9)
        assertEquals(50.08, point.y, 1e-9)
        val bounds = reopened.getBounds(layerRead)
        assertNotNull(bounds)
        assertEquals(50.08, bounds!![0].lat, 1e-9)

        // the layer definition as the project file keeps it
        val copy = LayerDb()
        copy.read(ByteReader(layer.getAsBytes()))
        assertEquals("Trees", copy.getTitle())
        assertEquals("trees", copy.getId())
        assertEquals(scheme, copy.getScheme())

        // deleting the layer
        assertTrue(reopened.deleteTable("trees", "ID"))
        assertFalse(reopened.hasTable("trees"))
        assertTrue(reopened.getTables().isEmpty())
        reopened.close()
    }
}
