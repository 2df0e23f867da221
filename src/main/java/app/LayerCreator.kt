package app

import android.app.Activity
import com.dradenia.locus.core.gis.R
import o.AttributeType
import o.ErrorLogger
import o.ErrorReporter
import o.FileUtils2
import o.GeometryType
import o.LayerScheme
import o.LayerEvents
import o.LayersHost
import org.greenrobot.eventbus.EventBus
import o.Project
import o.ResourceUtils
import o.SchemeAttribute

/**
 * Making new data layers in a project: an empty one, or one imported from a SHP or CSV file. The
 * screen ([LayersHost]) is told to show the project's layers again afterwards.
 */
object LayerCreator {

    /**
     * Adds a new empty data layer to [project]: a table with its ID, a point geometry and a
     * "name" attribute, titled "<new empty layer> N" with the first free N (GUESS: the layer is
     * made with these defaults instead of asking for them first; its settings change them).
     * @return the new layer, null if it could not be made
     */
    fun createEmpty(activity: Activity, project: Project): LayerDb? {
        val base = ResourceUtils.getString(R.string.new_empty_layer)
        var n = 1
        while (project.isLayerNameUsed("$base $n") || project.hasDbLayer(tableName("$base $n"))) {
            n++
        }
        val title = "$base $n"

        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = tableName(title), layerId = title, scheme = scheme)
        layer.setDefaultAttributes()
        return try {
            project.updateLayerDb(layer)
            EventBus.getDefault().post(LayerEvents.Changed(layer))
            (activity as? LayersHost)?.refreshLayers()
            layer
        } catch (e: Exception) {
            ErrorReporter.report(e, "createEmpty($project)")
            ErrorLogger.showGenericError()
            null
        }
    }

    /**
     * Opens the layer import screen for the SHP or CSV file [path]: the new layer of [project] is
     * set up there and imported on its confirm.
     */
    fun importFile(activity: Activity, project: Project, path: String) =
            LayerImportActivity.startImport(activity, project, path)

    /**
     * Imports the SHP or CSV file [path] as a new data layer of [project], named as the file,
     * without the import screen (several files at once).
     */
    fun importFileDirectly(activity: Activity, project: Project, path: String) {
        val base = FileUtils2.nameOf(path).substringBeforeLast('.')
        var title = base
        var n = 1
        while (project.isLayerNameUsed(title) || project.hasDbLayer(tableName(title))) {
            n++
            title = "$base $n"
        }
        val layer = LayerDb(id = tableName(title), layerId = title)
        try {
            val result = project.importLayer(layer, path, null, true)
            if (!result.isSuccess()) {
                ErrorLogger.show(ResourceUtils.getString(R.string.import_file_not_valid))
            }
        } catch (e: Exception) {
            ErrorReporter.report(e, "importFile($path)")
            ErrorLogger.show(ResourceUtils.getString(R.string.import_file_not_valid))
        }
        EventBus.getDefault().post(LayerEvents.Changed(layer))
        (activity as? LayersHost)?.refreshLayers()
    }

    /** Name of the table of a layer titled [title]: letters, digits and '_' only. */
    private fun tableName(title: String): String =
            title.trim().lowercase().replace(Regex("[^a-z0-9_]+"), "_")
}
