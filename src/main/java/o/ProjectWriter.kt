/*
 * Produces the body of a QGIS project document by emitting its sections in a fixed order through
 * one shared NodeExtractor. Nested sections are written by passing element a lambda or a writer
 * object, so the element's children are produced inside that call. The project's layers are walked
 * four times with forEachLayer: for the layer tree, the legend, the project layers and the layer
 * order. Most other sections are empty placeholders or hard-coded property values, not taken from
 * the project.
 */
package o

import java.util.Date

/**
 * Writes the child elements of a QGIS project document for [project].
 */
fun writeProject(nodeExtractor: NodeExtractor, project: QgisProject, label: String) {
    writeProjectHeader(nodeExtractor, project)

    nodeExtractor.element("projectCrs") {
        project.projectCrs.writeProjectCrs(nodeExtractor)
    }

    nodeExtractor.element("layer-tree-group") {
        nodeExtractor.element("customproperties")
        // Each layer is cast to MapLayer here, so any other kind of layer throws
        // ClassCastException before the tree is finished.
        forEachLayer(project) {
            writeCustomProperty(nodeExtractor, label, project, it as MapLayer)
        }
    }

    writeMapLayers(nodeExtractor, project)

    nodeExtractor.element("relations") {}

    writeLegend(nodeExtractor, project)

    // The legend element is written after writeLegend and holds one set of items per layer, with
    // drawing-order updates switched on.
    nodeExtractor.element("legend", arrayOf("updateDrawingOrder" to "true")) {
        forEachLayer(project) {
            writeLegendItems(nodeExtractor, project, it as MapLayer)
        }
    }

    nodeExtractor.element("mapViewDocks") {}

    nodeExtractor.element("mapViewDocks3D") {}

    nodeExtractor.element("projectlayers") {
        forEachLayer(project) {
            // Unlike the other passes, this one hands the layer on uncast along with the label.
            writeProjectLayer(nodeExtractor, project, label, it)
        }
    }

    nodeExtractor.element("layerorder") {
        forEachLayer(project) {
            // Each entry carries only the id that layerId derives from the layer and project.
            nodeExtractor.element("layer", arrayOf("id" to layerId(it as MapLayer, project)))
        }
    }

    nodeExtractor.element("properties") {
        nodeExtractor.element("PAL", body = PalWriter(nodeExtractor))
        nodeExtractor.element("Gui", body = GuiWriter(nodeExtractor))
        nodeExtractor.element("Legend", body = PropertiesLegendWriter(nodeExtractor))
        nodeExtractor.element("Measurement", body = MeasurementWriter(nodeExtractor))
        nodeExtractor.element("Paths", body = PathsWriter(nodeExtractor))
        nodeExtractor.element("Measure") {
            nodeExtractor.element("Ellipsoid", arrayOf("type" to "QString"), body = EllipsoidWriter(nodeExtractor))
        }
        nodeExtractor.element("SpatialRefSys", body = SpatialRefSysWriter(nodeExtractor))
        nodeExtractor.element("PositionPrecision") {
            // Coordinate display precision is fixed at two decimal places with automatic precision
            // on, whatever the project holds.
            nodeExtractor.element("DecimalPlaces", arrayOf("type" to "int")) {
                nodeExtractor.text("2")
            }
            nodeExtractor.element("Automatic", arrayOf("type" to "bool")) {
                nodeExtractor.text("true")
            }
        }
    }

    nodeExtractor.element("visibility-presets")

    nodeExtractor.element("transformContext")

    nodeExtractor.element("projectMetadata") {
        nodeExtractor.element("identifier")
        nodeExtractor.element("parentidentifier")
        nodeExtractor.element("language")
        nodeExtractor.element("type")
        nodeExtractor.element("title")
        nodeExtractor.element("abstract")
        nodeExtractor.element("links")
        // The author is the running application's name and version joined by " - ".
        nodeExtractor.textElement("author", "${AppInfo.info.name()} - ${AppInfo.info.version()}")
        // The creation stamp is the time of writing, so writing the same project twice gives
        // different values here.
        nodeExtractor.textElement("creation", TimeParser.formatter.format(Date()))
    }

    nodeExtractor.element("Annotations")
    nodeExtractor.element("Layouts")
}
