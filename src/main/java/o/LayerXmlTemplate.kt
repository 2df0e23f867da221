/*
 * Maps a layer template to XML with a root element template. Its layers sit under a layers
 * element, and the name of each child element picks the template class it is read into. Because
 * strict is false, elements that are not mapped are ignored when reading.
 */
package o

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.ElementListUnion
import org.simpleframework.xml.Path
import org.simpleframework.xml.Root

@Root(name = "template", strict = false)
class LayerXmlTemplate(
    layers: List<LayerTemplate> = mutableListOf()
) {

    companion object {
        /**
         * A constant of 2, annotated as the template's version attribute.
         */
        @field:Attribute(name = "version")
        private val TEMPLATE_VERSION = 2
    }

    /**
     * The entries are inline, so each layer is a direct child of layers. The entry name chooses
     * the class: layerDb gives LayerDbTemplate, layerDataFile gives LayerDataFileTemplate, and
     * layerMapBasic gives LayerMapTemplate.
     */
    @field:Path(value = "layers")
    @field:ElementListUnion(
            ElementList(entry = "layerDb",
                inline = true,
                type = LayerDbTemplate::class),
            ElementList(entry = "layerDataFile",
                inline = true,
                type = LayerDataFileTemplate::class),
            ElementList(entry = "layerMapBasic",
                inline = true,
                type = LayerMapTemplate::class)
    )
    var layers: List<LayerTemplate> = layers
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerXmlTemplate) return false

        // Layers are compared as lists, element by element and in order.
        if (layers != other.layers) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same list that equals compares.
        return layers.hashCode()
    }

    override fun toString(): String {
        return "LayerXmlTemplate(layers=$layers)"
    }
}
