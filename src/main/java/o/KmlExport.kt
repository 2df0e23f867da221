package o

import app.LayerDb
import java.io.File
import java.io.FileOutputStream
import java.io.Writer
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Export of data layers of [project] to KML files in [folder], what the KML export dialog calls:
 * the layer's features are read from the project database, moved to the chosen coordinate system
 * (KML is WGS 84, EPSG:4326) and written as Placemarks with their geometry; the attributes are
 * described once by a [Schema] and each feature keeps its values in ExtendedData/SchemaData
 * ([AttributeSchema]), so they can be read back.
 */
class KmlExport(private val project: Project, private val folder: File) {

    /**
     * Writes [fileName] (name.kml) of [layer] with its coordinates in the system [epsg]; with
     * [pack] the KML goes into name.kmz as doc.kml, as KMZ files hold it. The outcome, a failure
     * with code 20014 when nothing could be written.
     */
    fun export(layer: LayerDb, fileName: String, epsg: Int, pack: Boolean,
               progress: Project.ProgressListener): EmptyStateItem {
        val scheme = layer.getScheme()
            ?: return EmptyStateItem.create(20014, "Layer ${layer.getId()} has no scheme")
        progress.onMessage(layer.getTitle())
        val features = ShpExport.loadFeatures(project.getDb(), layer, scheme)
        ShpExport.reproject(features, scheme.getCrsId(), epsg)
        val columns = scheme.getAttributes(false).map { scheme.indexOfName(it.getName()) }
            .filter { it != scheme.getCurrentIndex() }
        val schema = Schema(layer.getTitle(), layer.getId())
        val fields = columns.associateWith { c ->
            val attr = scheme.getAttribute(c)
            Schema.Field(fieldType(attr.getType()), attr.getName()).also { it.value = attr.getAlias(); schema.fields.add(it) }
        }

        val file = File(folder, fileName)
        return try {
            FileHelper.ensureFolder(folder)
            file.bufferedWriter(Charsets.UTF_8).use { out ->
                out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                out.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n")
                out.write("\t<name>${escape(layer.getTitle())}</name>\n")
                // the attributes
                out.write(schema.read())
                // the features
                val nameColumn = columns.firstOrNull { scheme.getAttribute(it).getType() == AttributeType.STRING }
                features.forEachIndexed { i, feature ->
                    out.write("\t<Placemark id=\"${feature.item.id}\">\n")
                    val name = nameColumn?.let { feature.attribute(it) }
                    if (name != null) {
                        out.write("\t\t<name>${escape(value(name))}</name>\n")
                    }
                    val data = AttributeSchema(schema)
                    for (c in columns) {
                        val v = feature.attribute(c) ?: continue
                        data.fields.add(AttributeSchema.Field(fields.getValue(c), value(v)))
                    }
                    out.write("\t\t<ExtendedData>${data.build()}</ExtendedData>\n")
                    feature.geometry()?.let { writeGeometry(out, it, "\t\t") }
                    out.write("\t</Placemark>\n")
                    progress.onProgress((i + 1) * 100 / features.size)
                }
                out.write("</Document>\n</kml>\n")
            }
            progress.onProgress(100)
            if (pack) pack(file) else EmptyStateItem.createSuccess().setTitle(fileName)
        } catch (e: Exception) {
            app.Logger4.e(e, "export(${layer.getId()}, $file)")
            EmptyStateItem.create(20014, "Problem with writing $file")
        }
    }

    /** Packs [kml] into a KMZ of the same name as doc.kml; the KML itself is removed. */
    private fun pack(kml: File): EmptyStateItem {
        val kmz = File(folder, FileUtils2.getBaseName(kml.name) + ".kmz")
        ZipOutputStream(FileOutputStream(kmz)).use { out ->
            out.putNextEntry(ZipEntry("doc.kml"))
            kml.inputStream().use { it.copyTo(out) }
            out.closeEntry()
        }
        kml.delete()
        return EmptyStateItem.createSuccess().setTitle(kmz.name)
    }

    companion object {

        /** KML SimpleField type of an attribute type. */
        private fun fieldType(type: AttributeType): Schema.FieldType<*> = when {
            type == AttributeType.BOOLEAN -> Schema.FieldType.BooleanType
            type == AttributeType.DATE || type == AttributeType.DATE_ONLY -> Schema.FieldType.StringType
            type.sqlType == "DOUBLE" -> Schema.FieldType.DoubleType
            type.sqlType == "INTEGER" -> Schema.FieldType.IntType
            else -> Schema.FieldType.StringType
        }

        /** Text of an attribute value: dates as the text exports write them. */
        private fun value(value: Any): String = when (value) {
            is Date -> ExportFormat.CoordinateDimension.dateTimeFormat().format(value)
            else -> value.toString()
        }

        private fun escape(text: String): String = text.replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;").replace("\"", "&quot;")

        /** KML coordinates: lon,lat[,alt] separated by spaces. */
        private fun coordinates(coords: Array<Coordinate>): String = coords.joinToString(" ") {
            if (it.hasZ()) "${it.x},${it.y},${it.z}" else "${it.x},${it.y}"
        }

        private fun writeGeometry(out: Writer, geometry: Geometry, indent: String) {
            when (geometry) {
                is MapContext ->
                    out.write("$indent<Point><coordinates>${coordinates(geometry.coordinates())}</coordinates></Point>\n")
                is GeometryContainer -> {
                    out.write("$indent<Polygon><outerBoundaryIs><LinearRing><coordinates>" +
                            "${coordinates(geometry.outerRing().coordinates())}</coordinates></LinearRing></outerBoundaryIs>")
                    for (r in 0 until geometry.innerRingCount()) {
                        out.write("<innerBoundaryIs><LinearRing><coordinates>" +
                                "${coordinates(geometry.innerRing(r).coordinates())}</coordinates></LinearRing></innerBoundaryIs>")
                    }
                    out.write("</Polygon>\n")
                }
                is LineStringGeometry ->
                    out.write("$indent<LineString><coordinates>${coordinates(geometry.coordinates())}</coordinates></LineString>\n")
                else -> {
                    // multi forms and collections
                    out.write("$indent<MultiGeometry>\n")
                    for (g in 0 until geometry.geometryCount) {
                        writeGeometry(out, geometry.getGeometryN(g), "$indent\t")
                    }
                    out.write("$indent</MultiGeometry>\n")
                }
            }
        }
    }

    /**
     * Writes [layer] as name.kml (name.kmz when [pack]) named after its title, in WGS 84 as KML
     * files hold it (the project export's form).
     */
    fun exportLayer(layer: LayerDb, pack: Boolean, progressListener: Project.ProgressListener): EmptyStateItem =
        export(layer, FileUtils2.toSafeName(layer.getTitle(), true) + ".kml", 4326, pack, progressListener)

    /** End of the export of the project [name]: all layers were written. */
    fun finish(name: String): EmptyStateItem = EmptyStateItem.createSuccess().setTitle(name)
}
