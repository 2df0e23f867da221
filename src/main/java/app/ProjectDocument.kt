package app

import o.Layer
import o.Project
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * A project as [ProjectSerializer] writes it to XML: the version of the project file, the
 * project's permission and its layers (each layer an element of its own class, told apart on
 * reading by its "type" attribute, see [o.LayerType.fromKey]).
 */
@Root(name = "project")
class ProjectDocument(
    @field:Attribute(name = "version")
    private var version: Int = 0,

    @field:Element(name = "kind", required = false)
    private var kind: Project.Permission? = null,

    @field:ElementList(name = "layers", entry = "layer", required = false)
    private var layers: List<Layer> = ArrayList()
) {

    /** Version of the project file. */
    fun version(): Int = version

    /** Permission of the project. */
    fun kind(): Project.Permission? = kind

    /** Layers of the project, in the project's order. */
    fun layers(): List<Layer> = layers
}

/**
 * Layers as [ProjectSerializer] exports and imports them without their project.
 */
@Root(name = "layers")
class LayerList(
    @field:ElementList(entry = "layer", inline = true, required = false)
    private var layers: List<Layer> = ArrayList()
) {

    /** The layers of the list. */
    fun layers(): List<Layer> = layers
}
