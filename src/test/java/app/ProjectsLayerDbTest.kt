package app

import o.AttributeType
import o.ByteReader
import o.GeometryType
import o.LayerScheme
import o.SchemeAttribute
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A data layer's definition as the project file keeps it: a layer with a text attribute and a
 * point geometry, written in its binary form and read back, has the same title, ID and scheme.
 * (The project database that holds the layer's table stops where `ProjectOpenTest` shows.)
 */
@RunWith(RobolectricTestRunner::class)
class ProjectsLayerDbTest {

    @Test
    fun layerDefinitionReadsBackFromItsBinaryForm() {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)

        val copy = LayerDb()
        copy.read(ByteReader(layer.getAsBytes()))
        assertEquals("Trees", copy.getTitle())
        assertEquals("trees", copy.getId())
        assertEquals(scheme, copy.getScheme())
    }
}
