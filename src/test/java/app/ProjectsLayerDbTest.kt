package app

import o.AttributeType
import o.ByteReader
import o.GeometryType
import o.Labels
import o.LayerScheme
import o.PointSymbolizer
import o.RuleSet
import o.SchemeAttribute
import o.Symbolizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A data layer's definition as the project file keeps it: a layer with a text attribute and a
 * point geometry, written in its binary form and read back, has the same title, ID and scheme; its
 * style keeps its units when the layers list draws its preview.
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

    @Test
    fun labelsReadBackWithoutAScheme() {
        val layer = LayerDb(id = "trees", layerId = "Trees", labels = Labels(attributeId = "name"))

        val copy = LayerDb()
        copy.read(ByteReader(layer.getAsBytes()))
        assertEquals("name", copy.getLabels().attributeId)
    }

    @Test
    fun previewLeavesTheStyleInItsUnits() {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        val point = PointSymbolizer().apply { mode = Symbolizer.Mode.METER }
        layer.setStyleMode(RuleSet.Basic(listOf(point)))

        assertNotNull(layer.createPreview())
        assertEquals(Symbolizer.Mode.METER, point.mode)
    }
}
