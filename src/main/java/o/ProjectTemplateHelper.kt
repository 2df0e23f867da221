package o

import android.app.Activity
import com.dradenia.locus.core.gis.R
import java.io.File
import java.io.IOException
import app.Logger4

/**
 * Helper class for creating simple interface for importing and exporting templates.
 */
object ProjectTemplateHelper {

    /**
     * Import layer of template into project.
     * @param activity parent activity.
     * @param project original project.
     * @param file source file with template.
     */
    fun importAsTemplate(
            activity: Activity,
            project: Project,
            file: TileSource) {

        // get list of layers
        try {
            val template = TemplateManager.readTemplate(file)
            // Layers come from the parsed template, else from layersOf(file), else an empty list,
            // so a file with neither ends in the no-layers notice.
            val layers = template?.layers ?: TemplateManager.layersOf(file) ?: emptyList()
            when {
            // no layers in template
                layers.isEmpty() -> Notifier.show(
                        R.string.template_do_not_have_layers,
                        Notifier.durations.LONG)

            // one layer available in template
                layers.size == 1 -> LayerImporter.importLayer(activity,
                        project, file, 0)

            // more layers available, ask user
            else -> {
                // Declared before the dialog exists because the click listener below captures it;
                // it stays null until the dialog is shown, and the safe call tolerates that.
                var layerDialog: LayerDialog? = null

                // create inner view
                val layerView = LayerListBuilder(activity) {
                    it.setAdapter(LayerAdapter(activity, layers))
                    it.initLayoutManager()
                    it.setItemClickListener { _, _, position ->
                        LayerImporter.importLayer(activity,
                                project, file, position)
                        layerDialog?.dismiss()
                    }
                }.create()

                // create dialog
                LayerDialog.Builder(activity, true).run {
                    setTitle(R.string.choose_layer, R.drawable.ic_add)
                    setView(layerView, true)
                    create()
                }.apply {
                    show()
                    layerDialog = this
                }
            }
            }
        } catch (e: Exception) {
            // log only if error level is enabled
            val logger = LogCategory.default
            // Every failure during import is only logged here; the user gets no notice.
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "callImportAsTemplate($file)")
            }
        }
    }

    fun exportProjectAsTemplate(project: Project, file: File): ErrorResult {
         try {
             TemplateManager.exportTemplate(project, file)
             return ErrorResult.success()
         } catch (e: IOException) {
             // log only if error level is enabled
             val logger = LogCategory.default
             if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                 Logger4.e(e, LogFormatter.format(logger, null), "callExportProjectAsTemplate($project)")
             }
             Notifier.dismiss()
             // The IOException is kept as the cause of the returned error result.
             return ErrorResult.create(20006, cause = e)
         }
    }

    /**
     * Returns null when reading the CRS throws, so callers cannot tell a failure from a null
     * result of projectCrs.
     */
    fun getProjectTemplateCrs(file: File): Int? {
        return try {
            TemplateManager.projectCrs(file)
        } catch (e: Exception) {
            // log only if error level is enabled
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "getProjectTemplateCrs($file)")
            }
            null
        }
    }
}
