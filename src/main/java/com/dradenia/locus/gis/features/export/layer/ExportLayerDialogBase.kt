package com.dradenia.locus.gis.features.export.layer

import android.content.Context
import android.widget.EditText
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.features.export.ExportDialogBase
import o.ErrorLogger
import o.FabHelper
import o.FileUtils
import o.Project
import o.ProjectManager
import o.ResourceUtils
import o.StringUtils

/**
 * Base dialog for all functionality needed by "export layer" dialogs.
 */
public abstract class ExportLayerDialogBase : ExportDialogBase() {

    /**
     * Project object
     */
    protected lateinit var project: Project

    /**
     * Type of items exported by this dialog.
     */
    override fun logState(): ExportDialogBase.ExportType =
        ExportDialogBase.ExportType.LAYER

    /**
     * Read project and target layers.
     * @param ctx attached context
     */
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // read project ID where applied
        val manager = ProjectManager.getInstance()
        // When the arguments are absent or the lookup yields no project, the current project is
        // used. -1 is the value read when the projectId key is missing.
        val proj = arguments?.let { manager.getProject(it.getLong("projectId", -1L)) }
                // when no project ID defined, use current project
                ?: manager.currentProject()

        // but if there is no current project - throw exception to give reason
        require(proj != null) {
            "ExportDialogBase.onAttach($ctx), ARGS_LAYER_IDS: $itemIds, ARGS_PROJECT_ID: $proj" +
                    " - project must be non null"
        }
        // This is set only after the require, so subclasses can call project.getLayer from
        // createView and exportItem without hitting an uninitialised lateinit.
        project = proj

        // read layer IDs
        requireArguments().getStringArrayList("layerIds")?.let { itemIds = it }

        // verify current state
        require(itemIds.size > 0) {
            "ExportLayerDialogBase.onAttach($ctx), ARGS_LAYER_IDS:$itemIds, " +
                    "ARGS_PROJECT_ID:$proj - at least 1 layer ID needed for export"
        }
    }

    /**
     * Build export name, based on number of selected layers.
     */
    protected fun buildExportName(etName: EditText, layerId: String): String? {
        // With several layers, each file is named after its own layer title made file-safe. With
        // one layer, the typed name is used, and it may be null when the field has no text.
        return if (itemIds.size > 1) {
            val layer = project.getLayer(layerId)
            FileUtils.toSafeName(layer.getTitle())
        } else {
            StringUtils.getTextOrNull(etName, false)
        }
    }

    /**
     * Validate if [etName] has defined non null string. This is valid
     * only when [etName] is visible, in fact. Otherwise this method also
     * always returns "true".
     * @param etName name that will be validated
     * @return `true` if this is valid name
     */
    protected fun validateName(etName: EditText): Boolean {
        // get difference between one layer and more layers
        if (FabHelper.isVisible(etName)) {

            // use non-null name
            val name = StringUtils.getTextOrNull(etName, false)
            // If the visible name field has no usable text, export is blocked and a warning is
            // shown instead.
            if (name == null) {
                ErrorLogger.show(ResourceUtils.getString(R.string.empty_name_warning))
                return false
            }
        }

        // A hidden name field is never checked, so it never blocks export.
        return true
    }

    override fun getItemTitle(id: String): String {
        return project.getLayer(id).getTitle()
    }
}
