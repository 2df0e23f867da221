package o

import app.LayerDb
import java.io.File
import java.util.Date

/**
 * Export of data layers of [project] to CSV files in [folder]: a header row of the geometry
 * columns (by [GeometryFormats]: "X","Y" of the centre, "Y","X", "geometry" as WKT, or
 * "ID","X","Y" of each vertex) and of the layer's attributes, then a row a feature (a vertex),
 * separated by commas in the layer's charset.
 */
class CsvExport(private val project: Project, private val folder: File) {

    /**
     * Writes [fileName] of the features of [layer] with their coordinates in the system [epsg];
     * the outcome, a failure with code 20013 when the file could not be written.
     */
    fun export(layer: LayerDb, fileName: String, epsg: Int, format: GeometryFormats,
               progress: Project.ProgressListener): EmptyStateItem {
        val scheme = layer.getScheme()
            ?: return EmptyStateItem.create(20013, "Layer ${layer.getId()} has no scheme")
        progress.onMessage(layer.getTitle())
        val features = ShpExport.loadFeatures(project.getDb(), layer, scheme)
        ShpExport.reproject(features, scheme.getCrsId(), epsg)
        val columns = scheme.getAttributes(false).map { scheme.indexOfName(it.getName()) }

        val file = File(folder, fileName)
        return try {
            FileHelper.ensureFolder(folder)
            file.bufferedWriter(layer.getEncoding()).use { out ->
                val header = when (format) {
                    GeometryFormats.XY_CENTROID -> listOf("X", "Y")
                    GeometryFormats.YX_CENTROID -> listOf("Y", "X")
                    GeometryFormats.WKT -> listOf("geometry")
                    GeometryFormats.ALL_VERTICES -> listOf("ID", "X", "Y")
                } + columns.map { scheme.getName(it) }
                out.write(row(header))
                features.forEachIndexed { i, feature ->
                    val values = columns.map { value(feature.attribute(it)) }
                    val geometry = feature.geometry()!!
                    val center = geometry.centroid()
                    when (format) {
                        GeometryFormats.XY_CENTROID ->
                            out.write(row(listOf(center.x.toString(), center.y.toString()) + values))
                        GeometryFormats.YX_CENTROID ->
                            out.write(row(listOf(center.y.toString(), center.x.toString()) + values))
                        GeometryFormats.WKT ->
                            out.write(row(listOf(geometry.toWkt()) + values))
                        GeometryFormats.ALL_VERTICES -> geometry.coordinates().forEach {
                            out.write(row(listOf(feature.item.id.toString(), it.x.toString(), it.y.toString()) + values))
                        }
                    }
                    progress.onProgress((i + 1) * 100 / features.size)
                }
            }
            progress.onProgress(100)
            EmptyStateItem.createSuccess().setTitle(fileName)
        } catch (e: Exception) {
            app.Logger4.e(e, "export(${layer.getId()}, $file)")
            EmptyStateItem.create(20013, "Problem with writing $file")
        }
    }

    companion object {

        /** Text of an attribute value: empty for none, dates as the text exports write them. */
        private fun value(value: Any?): String = when (value) {
            null -> ""
            is Date -> ExportFormat.CoordinateDimension.dateTimeFormat().format(value)
            else -> value.toString()
        }

        /** One line of [cells]; a cell with a comma, a quote or a line break is quoted. */
        private fun row(cells: List<String>): String = cells.joinToString(",") {
            if (it.any { c -> c == ',' || c == '"' || c == '\n' || c == '\r' }) {
                "\"" + it.replace("\"", "\"\"") + "\""
            } else it
        } + "\n"
    }

    /**
     * Writes [layer] as name.csv named after its title, in the layer's own coordinate system with
     * the centre of each geometry as X, Y (the project export's form).
     */
    fun exportLayer(layer: LayerDb, progressListener: Project.ProgressListener): EmptyStateItem =
        export(layer, FileUtils2.toSafeName(layer.getTitle(), true) + ".csv",
                layer.getScheme()?.getCrsId() ?: 4326, GeometryFormats.XY_CENTROID, progressListener)

    /** End of the export of the project [name]: all layers were written. */
    fun finish(name: String): EmptyStateItem = EmptyStateItem.createSuccess().setTitle(name)
}
