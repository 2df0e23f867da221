/*
 * Writes a QGIS project file (.qgs XML) for the vector layers of a project source. The constructor
 * reads the source's name, timestamp, file, project CRS, a serialized srid-to-srsid table and each
 * vector layer's points. exportTo first adds or retypes "qg__" companion fields for date fields.
 * It then has buildXml drive the companion-object XmlWriter extensions in a fixed order:
 * properties, layer tree, snapping, map canvas, legend and map layers. Every layer-level element
 * carries the same layerId string, and all per-layer passes walk one layers list in one order.
 */
package o

import com.dradenia.locus.core.gis.R
import java.io.File
import java.io.ObjectInputStream

class QgisProjectExporter(source: ProjectSource) {

    /**
     * The output file name is the source name plus ".qgs"; a source named "trip" is written as
     * "trip.qgs" inside the target directory.
     */
    private val projectFileName: String = source.name() + ".qgs"

    private val timestamp = source.timestamp()
    private val projectName = source.name()
    private val sourceFile = source.file()
    /**
     * The project CRS is looked up once by code and may be null; in that case writeSrs writes
     * empty spatial-reference values and the canvas extent is not transformed.
     */
    private val crs = CrsHelper.get().crsFactory().fromCode(source.crsCode)
    /**
     * A deserialized table keyed by srid, whose values are written as srsid; a srid absent from
     * the table yields null and so an empty srsid element.
     */
    private val crsIds = ResourceReader.open("gis/qgis_srs_map").use { input ->
        ObjectInputStream(input).use { it.readObject() }
    } as HashMap<Int, Int>
    /**
     * Point lists keyed by layer id, read from the source's own layers; writeMapLayer looks them
     * up by the id of the copied layer and uses the first two entries as extent corners.
     */
    private val layerPoints = source.layers()
            .filterIsInstance<VectorLayer>()
            .associate { it.id() to it.points() }
            .let(::HashMap)
    /**
     * Copies of the source layers, filtered to vector layers. syncLayerFields changes these, and
     * every forEachLayer pass iterates this list, so all sections list the layers in one order.
     */
    private val layers = source.layers().map { it.copy }.filterIsInstance<VectorLayer>()

    fun exportTo(targetDir: File): File? {
        val target = File(targetDir, projectFileName)
        // Runs before buildXml, so field lists read while writing map layers are read after
        // companion fields were added or retyped. It sits outside the try, so its exceptions reach
        // the caller rather than turning into a null result.
        syncLayerFields()
        return try {
            val xml = buildXml().toByteArray(Charsets.UTF_8)
            FileUtils2.write(xml, target)
            // Passes a one-element array holding the new file's absolute path.
            app.StorageUtils.scanFiles(AppContext.get(), arrayOf<String>() + target.absolutePath)
            target
        } catch (e: Exception) {
            app.Logger4.e(e, "Write to ${target.absolutePath} failed during QGIS export.")
            null
        }
    }

    // every date field gets a matching "qg__" field in its layer
    private fun syncLayerFields() {
        // A date field gets a companion of its type; an existing companion takes that type.
        layers.forEach { layer ->
            val layerItem = layer.layer() ?: return@forEach
            // Layers whose field list comes back null are skipped, like layers without an
            // underlying layer item.
            val fields = layerItem.readFields(false, false, true, false) ?: return@forEach
            // Names already starting with "qg__" are excluded so a companion never gets a
            // companion of its own: a DATE field "visited" yields "qg__visited", but "qg__visited"
            // is not turned into "qg__qg__visited".
            fields
                .filter { it.type() in listOf(AttributeType.DATE, AttributeType.DATE_ONLY) && !it.name().startsWith("qg__") }
                .forEach { field ->
                    val name = "qg__${field.name()}"
                    // A negative index means no field of that name exists yet, which selects the
                    // add branch.
                    val fieldIndex = layerItem.indexOfName(name)
                    if (fieldIndex >= 0) {
                        layerItem.getAttribute(fieldIndex).apply {
                            setType(field.type())
                        }
                    } else {
                        layerItem.addAttribute(SchemeAttribute(name, name, field.type()))
                    }
                }
        }
    }

    /**
     * Section order inside the root element is fixed: properties, layer tree entries, snapping,
     * map canvas, legend entries, then the full map layer definitions. The three forEachLayer
     * passes share the order of the layers list.
     */
    private fun buildXml(): String {
        // The name re-read from the source file becomes the relative data source path "./name" in
        // the layer tree and map layer entries.
        val name = ProjectSource.fromFile(sourceFile).getName()
        return XmlWriter("<!DOCTYPE qgis PUBLIC 'http://mrcc.com/qgis.dtd' 'SYSTEM'>").apply {
            writeProject(this@QgisProjectExporter) {
                writeProperties(this@QgisProjectExporter)
                forEachLayer { writeLayerTreeLayer(name, this@QgisProjectExporter, it) }
                writeSnapping(this@QgisProjectExporter)
                writeMapCanvas(this@QgisProjectExporter)
                forEachLayer { writeLegendLayer(this@QgisProjectExporter, it) }
                forEachLayer { writeMapLayer(this@QgisProjectExporter, name, it) }
            }
        }.result()
    }

    companion object {

        /**
         * The shared id for a layer in every section. With timestamp 42 and layer id 7 it is
         * "project_42_7", and the layer-tree, snapping, map-layer, legend and default-action
         * entries all produce the same string.
         */
        private fun layerId(layer: VectorLayer, o: QgisProjectExporter) = "project_${o.timestamp}_${layer.id()}"

        /**
         * The root element: block runs inside it, so every section written by buildXml becomes a
         * child of it.
         */
        private fun XmlWriter.writeProject(o: QgisProjectExporter, block: () -> Unit) {
            element("qgis", arrayOf(
                "projectname" to o.projectName,
                "version" to "3.2.3-Bonn"
            )) { block() }
        }

        private fun XmlWriter.writeProperties(o: QgisProjectExporter) {
            // homePath is written with an empty path attribute, and the transaction, default-value
            // and trust flags are all written as inactive.
            element("homePath", arrayOf("path" to ""))
            text("title", o.projectName)
            element("autotransaction", arrayOf("active" to "0"))
            element("evaluateDefaultValues", arrayOf("active" to "0"))
            element("trust", arrayOf("active" to "0"))
        }

        /**
         * Any argument may be null; a null string becomes an empty text element.
         */
        private fun XmlWriter.writeSpatialRef(
            wkt: String?, proj4: String?, srsId: Int?, srid: Int?, authId: String?
        ) {
            element("spatialrefsys") {
                text("wkt", wkt ?: "")
                text("proj4", proj4 ?: "")
                // (srsId ?: "") makes a null id print as an empty string, while 0 prints as "0".
                text("srsid", (srsId ?: "").toString())
                text("srid", (srid ?: "").toString())
                text("authid", authId ?: "")
            }
        }

        /**
         * Writes empty strings for the text parts but 0 for srsid and srid, unlike a
         * writeSpatialRef call with nulls, which leaves those two elements empty.
         */
        private fun XmlWriter.writeEmptySpatialRef() = writeSpatialRef("", "", 0, 0, "")

        private fun XmlWriter.writeSrs(o: QgisProjectExporter) {
            val wkt        = o.crs?.wkt()
            val proj4      = o.crs?.proj4()
            // srsid comes from crsIds keyed by the CRS srid. It is null when the CRS is null or
            // the srid has no entry.
            val srsId      = o.crs?.let { o.crsIds[it.srid()] }
            val srid       = o.crs?.srid()
            // authid joins the authority name and code with a colon; for example, "EPSG" and 3857
            // give "EPSG:3857".
            val authId     = o.crs?.let { "${it.authName()}:${it.authCode()}" }
            writeSpatialRef(wkt, proj4, srsId, srid, authId)
        }

        // corners come in WGS84 and are transformed when a target srid is given
        private fun XmlWriter.writeExtent(
            topLeft: Location2, bottomRight: Location2, srid: Int?
        ) {
            // topLeft supplies xmin and ymax, and bottomRight supplies xmax and ymin. For example,
            // topLeft (14.0, 50.2) and bottomRight (14.6, 49.9)
            // give xmin 14.0, ymin 49.9, xmax 14.6, ymax 50.2.
            val topLeftBounds  = Geometry2.Bounds(topLeft.x(), topLeft.y())
            val bottomRightBounds = Geometry2.Bounds(bottomRight.x(), bottomRight.y())

            // With a null srid the corners go out as given; otherwise both Bounds are handed to a
            // transform from code 4326 to the srid. Each !! throws when a code has no CRS or proj4
            // string, and inside exportTo that ends in a logged null result.
            if (srid != null) {
                val factory = AppContext.transformFactory()
                val transform = factory.createTransform(
                    CrsHelper.get().crsFactory().fromCode(4326)!!.proj4()!!,
                    CrsHelper.get().crsFactory().fromCode(srid)!!.proj4()!!
                )
                transform.addBounds(topLeftBounds)
                transform.addBounds(bottomRightBounds)
            }

            element("extent") {
                text("xmin", "${topLeftBounds.x}")
                text("ymin", "${bottomRightBounds.y}")
                text("xmax", "${bottomRightBounds.x}")
                text("ymax", "${topLeftBounds.y}")
            }
        }

        private fun XmlWriter.writeSnapping(o: QgisProjectExporter) {
            element("snapping-settings", arrayOf(
                "type" to "1",
                "mode" to "2",
                "tolerance" to "12",
                "intersection-snapping" to "0",
                "enabled" to "0",
                "unit" to "1"
            )) {
                element("individual-layer-settings") {
                    // Writes one layer-setting element per exported layer, keyed by layerId and
                    // carrying no other attributes.
                    o.forEachLayer { layer ->
                        element("layer-setting", arrayOf("id" to layerId(layer, o)))
                    }
                }
            }
        }

        private fun XmlWriter.writeMapCanvas(o: QgisProjectExporter) {
            element("mapcanvas", arrayOf(
                "annotationsVisible" to "1",
                "name" to "theMapCanvas"
            )) {
                // The first and third corners of the visible map area are passed as top-left and
                // bottom-right. The project CRS srid, when a CRS exists, selects the target of the
                // transform.
                val corners = AppContext.mapView().visibleArea().corners()
                writeExtent(corners[0], corners[2], o.crs?.srid())
                text("rotation", "0")
                // destinationsrs holds the project CRS as written by writeSrs.
                element("destinationsrs") { writeSrs(o) }
                text("rendermaptile", "0")
            }
        }

        /**
         * Iterates the copied vector layers in list order; every per-layer pass in buildXml and
         * writeSnapping goes through here.
         */
        private fun QgisProjectExporter.forEachLayer(action: (VectorLayer) -> Unit) = layers.forEach(action)

        // the rowid column first, then one column per field of the layer
        private fun eachLegendEntry(layer: VectorLayer, block: (Int, Column) -> Unit) {
            // rowid always takes index 0. A layer with fields a and b yields (0, rowid), (1, a),
            // (2, b), and a layer without a layer item yields only rowid.
            val entries = mutableListOf<Column>(NamedColumn("rowid", "rowid"))
            // Reads the fields with a different flag set from syncLayerFields. The list is read
            // again on every call, and writeMapLayer calls this seven times per layer, so each
            // section is built from a fresh read.
            entries.addAll(layer.layer()?.readFields(false, true, true, false)?.map { Columns.FieldColumn(it) }
                    .orEmpty())
            entries.forEachIndexed { index, entry -> block(index, entry) }
        }

        private fun XmlWriter.writeLayerTreeLayer(sourceName: String, o: QgisProjectExporter, layer: VectorLayer) {
            // The tree entry points at the shared data source "./name" through the "ogr" provider
            // key and carries the shared layer id and the layer's display name.
            element("layer-tree-layer", arrayOf(
                "expanded" to "1",
                "checked" to "Qt::Checked",
                "source" to "./$sourceName",
                "providerKey" to "ogr",
                "id" to layerId(layer, o),
                "name" to layer.layerName()
            )) { element("customproperties") }
        }

        private fun XmlWriter.writeMapLayer(o: QgisProjectExporter, sourceName: String, layer: VectorLayer) {
            // Layers without a layer item, or with no geometry type, get no maplayer element at
            // all; this also keeps the !! in geometryName from failing.
            val layerItem = layer.layer() ?: return
            if (layerItem.geometryType() == null) return
            element("maplayer", arrayOf(
                "minScale" to "1e+8",
                "type" to "vector",
                "simplifyMaxScale" to "1",
                "refreshOnNotifyMessage" to "",
                "simplifyDrawingHints" to "0",
                "geometry" to geometryName(layerItem),
                "simplifyDrawingTol" to "1",
                "maxScale" to "0",
                "refreshOnNotifyEnabled" to "0",
                "labelsEnabled" to "0",
                "simplifyAlgorithm" to "0",
                "simplifyLocal" to "1",
                "readOnly" to "0",
                "hasScaleBasedVisibilityFlag" to "0",
                "autoRefreshTime" to "0",
                "autoRefreshEnabled" to "0"
            )) {
                // The extent is written only when at least two points are stored for the layer id.
                // bounds[0] and bounds[1] act as top-left and bottom-right and are transformed to
                // the layer's srid when the layer item exists.
                val bounds = o.layerPoints[layer.id()]
                if (bounds != null && bounds.size >= 2) {
                    writeExtent(bounds[0], bounds[1], layer.layer()?.srid())
                }
                text("id", layerId(layer, o))
                // The "geometry_point" column is chosen only when the resource flag is set and the
                // layer is MULTIPOINT; every other case uses "geometry".
                val isMultiPoint = ResourceUtils.getBool(R.bool.param_export_multipoint_as_point) &&
                        layer.geometryType() == GeometryType.MULTIPOINT
                val geomCol = if (isMultiPoint) "geometry_point" else "geometry"
                // For source name "trip", layer id 5 and a non-multipoint layer, this gives
                // "dbname='./trip' table='5' (geometry) sql=", so the table name is the layer id.
                text("datasource",
                    "dbname='./$sourceName' table='${layer.id()}' ($geomCol) sql=")
                element("keywordList") { }
                text("layername", layer.layerName())
                element("srs") {
                    // The layer CRS comes from the layer's own srid. When there is no layer item
                    // or no CRS for that srid, the empty reference with zero ids is written
                    // instead.
                    val layerCrs = layer.layer()?.let { CrsHelper.get().crsFactory().fromCode(it.srid()) }
                    if (layerCrs != null) {
                        // srsid is again looked up in crsIds and left empty when the srid has no
                        // entry.
                        writeSpatialRef(layerCrs.wkt(), layerCrs.proj4(), o.crsIds[layerCrs.srid()],
                            layerCrs.srid(), "${layerCrs.authName()}:${layerCrs.authCode()}")
                    } else {
                        writeEmptySpatialRef()
                    }
                }
                element("resourceMetadata") { }
                element("provider", arrayOf("encoding" to "UTF-8")) { }
                element("vectorjoins")
                element("layerDependencies")
                element("dataDependencies")
                element("legend", arrayOf("type" to "default-vector"))
                element("expressionfields")
                element("map-layer-style-manager", arrayOf("current" to "default")) { }
                element("auxiliaryLayer")
                element("customproperties") { }
                text("blendMode", "0")
                text("featureBlendMode", "0")
                text("layerOpacity", "1")
                // Each field-related section below walks eachLegendEntry, so all of them list
                // rowid first and then the fields in the same order.
                element("fieldConfiguration") {
                    eachLegendEntry(layer) { _, column ->
                        element("field", arrayOf("name" to column.name()))
                    }
                }
                element("aliases") {
                    eachLegendEntry(layer) { _, column ->
                        element("alias", arrayOf("name" to "", "field" to column.name()))
                    }
                }
                element("excludeAttributesWMS")
                element("excludeAttributesWFS")
                element("defaults") {
                    eachLegendEntry(layer) { _, column ->
                        element("default", arrayOf("expression" to "", "applyOnUpdate" to "0", "field" to column.name()))
                    }
                }
                element("constraints") {
                    eachLegendEntry(layer) { _, column ->
                        element("constraint", arrayOf("constraints" to "0", "field" to column.name()))
                    }
                }
                element("constraintExpressions") {
                    eachLegendEntry(layer) { _, column ->
                        element("constraint", arrayOf("field" to column.name(), "exp" to "", "desc" to ""))
                    }
                }
                element("attributeactions") {
                    element("defaultAction", arrayOf("key" to layerId(layer, o)))
                }
                element("attributetableconfig", arrayOf(
                    "sortExpression" to "",
                    "sortOrder" to "0",
                    "actionWidgetStyle" to "dropDown"
                )) {
                    element("columns") {
                        eachLegendEntry(layer) { _, column ->
                            element("column", arrayOf(
                                "hidden" to "0",
                                "width" to "-1",
                                "type" to "field",
                                "name" to column.name()
                            ))
                        }
                    }
                }
                element("editform", arrayOf("tolerant" to "1"))
                element("editforminit")
                text("editforminitcodesource", "0")
                text("editforminitfilepath", "")
                text("editforminitcode", "")
                text("featformsuppress", "0")
                text("editorlayout", "generatedlayout")
                element("editable") {
                    eachLegendEntry(layer) { _, column ->
                        element("field", arrayOf("editable" to "1", "name" to column.name()))
                    }
                }
                element("labelOnTop") {
                    eachLegendEntry(layer) { _, column ->
                        element("field", arrayOf("labelOnTop" to "0", "name" to column.name()))
                    }
                }
                element("widgets")
                element("conditionalstyles") {
                    element("rowstyles")
                    element("fieldstyles")
                }
                element("expressionfields")
                // The preview expression refers to the rowid column, which eachLegendEntry always
                // lists first.
                text("previewExpression", "rowid")
                element("mapTip")
            }
        }

        /**
         * Single and multi variants share one name, and the branches cover every GeometryType
         * case. The !! relies on writeMapLayer having already returned for a null geometry type.
         */
        private fun geometryName(layer: LayerScheme): String = when (layer.geometryType()!!) {
            GeometryType.MULTIPOINT, GeometryType.POINT -> "Point"
            GeometryType.MULTILINESTRING, GeometryType.LINESTRING -> "Line"
            GeometryType.MULTIPOLYGON, GeometryType.POLYGON -> "Polygon"
        }

        /**
         * Writes one legend entry per layer, linked to the map layer through the same layerId in
         * legendlayerfile.
         */
        private fun XmlWriter.writeLegendLayer(o: QgisProjectExporter, layer: VectorLayer) {
            element("legendlayer", arrayOf(
                "drawingOrder" to "-1",
                "checked" to "Qt::Checked",
                "showFeatureCount" to "0",
                "open" to "true",
                "name" to layer.layerName()
            )) {
                element("filegroup", arrayOf("hidden" to "false", "open" to "true")) {
                    element("legendlayerfile", arrayOf(
                        "isInOverview" to "0",
                        "islayerchecked" to "1",
                        "layerid" to layerId(layer, o)
                    ))
                }
            }
        }
    }
}
