package app

import o.EmptyStateItem
import o.ExportFormat
import o.FileHelper
import o.FileUtils2
import o.Project
import o.ShpExport
import java.io.File
import java.util.Date

/**
 * Export of the data layers of [project] to text files in [folder]: name.txt a layer (named after
 * its title), a header line "ID", "X", "Y" and the layer's attributes, then a line a feature (its
 * id, the centre of its geometry in the layer's coordinate system and its attribute values),
 * separated by tabs in the layer's charset.
 */
class TxtExporter(private val project: Project, private val folder: File) {

    /**
     * Writes each data layer of [project]; the first layer that fails ends the export with its
     * outcome (code 20013 when its file could not be written).
     */
    fun export(project: Project, progress: Project.ProgressListener): EmptyStateItem {
        for (layer in project.layers) {
            if (layer is LayerDb) {
                val res = exportLayer(layer, progress)
                if (!res.isSuccess) {
                    return res
                }
            }
        }
        return EmptyStateItem.createSuccess()
    }

    /** Writes the features of [layer] to name.txt in [folder]. */
    fun exportLayer(layer: LayerDb, progress: Project.ProgressListener): EmptyStateItem {
        val scheme = layer.getScheme()
            ?: return EmptyStateItem.create(20013, "Layer ${layer.getId()} has no scheme")
        progress.onMessage(layer.getTitle())
        val features = ShpExport.loadFeatures(project.getDb(), layer, scheme)
        val columns = scheme.getAttributes(false).map { scheme.indexOfName(it.getName()) }

        val fileName = FileUtils2.toSafeName(layer.getTitle(), true) + ".txt"
        val file = File(folder, fileName)
        return try {
            FileHelper.ensureFolder(folder)
            file.bufferedWriter(layer.getEncoding()).use { out ->
                out.write(line(listOf("ID", "X", "Y") + columns.map { scheme.getName(it) }))
                features.forEachIndexed { i, feature ->
                    val center = feature.geometry()?.centroid()
                    out.write(line(listOf(feature.item.id.toString(),
                            center?.x?.toString() ?: "", center?.y?.toString() ?: "") +
                            columns.map { value(feature.attribute(it)) }))
                    progress.onProgress((i + 1) * 100 / features.size)
                }
            }
            progress.onProgress(100)
            EmptyStateItem.createSuccess().setTitle(fileName)
        } catch (e: Exception) {
            Logger4.e(e, "exportLayer(${layer.getId()}, $file)")
            EmptyStateItem.create(20013, "Problem with writing $file")
        }
    }

    /** End of the export of the project [name]: all layers were written. */
    fun finish(name: String): EmptyStateItem = EmptyStateItem.createSuccess().setTitle(name)

    companion object {

        /** Text of an attribute value: empty for none, dates as the text exports write them. */
        private fun value(value: Any?): String = when (value) {
            null -> ""
            is Date -> ExportFormat.CoordinateDimension.dateTimeFormat().format(value)
            else -> value.toString()
        }

        /** One line of [cells] separated by tabs; tabs and line breaks in a cell become spaces. */
        private fun line(cells: List<String>): String =
            cells.joinToString("\t") { it.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ') } + "\n"
    }
}
