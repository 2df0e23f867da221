package app

import o.FabHelper
import o.ResourceUtils

import android.content.Context
import android.widget.EditText
import com.dradenia.android.library.core.utils.exceptions.InvalidResultException
import com.dradenia.locus.core.gis.R
import java.io.File
import java.util.Locale
import o.ErrorResult

/**
 * Basic dialog for a export of layers
 */
abstract class ExportLayerDialogBase : ExportDialogBase() {

    /**
     * Project loaded in dialog.
     */
    protected lateinit var project: Project

    /**
     * Type of exported content
     */
    override fun exportType() = ExportDialogBase.ExportType.LAYER

    @Throws(InvalidResultException::class)
    override fun validateExport(layerId: String, dir: File): ErrorResult {
        // Free space is only checked when attachments are exported. Otherwise validation always
        // succeeds.
        if (includeAttachments()) {
            // create list of layer items
            val items = mutableListOf<GeoItem>()
            val iterator = ItemIterator(project, dir)
            val layer = project.layer(layerId)
            // The layer must have loaded content. A null content throws here.
            val content = project.layer(layerId).content()!!
            iterator.forEachItem(layer, content.items(), null) { _, item ->
                items.add(item)
            }

            // check free space for all attached files
            val files = items
                .map { ItemAttachments.of(it) }
                .flatten()
                .map { File(project.exportDirectory(), it.fileName()) }
            // All attachments are checked as one set, so any shortfall fails the whole export with
            // code 20015.
            if (!StorageSpace.hasSpaceFor(dir, files)) {
                return ErrorResult.failure(20015,
                    getString(R.string.could_not_export_X_low_free_space,
                        getString(R.string.layer).lowercase(Locale.ROOT)))
            }
        }
        return ErrorResult.success()
    }

    /**
     * Attach data
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // load initial data
        val pm = ProjectManager.getInstance()
        // A missing "projectId" becomes -1. Missing arguments or a failed lookup fall back to the
        // current project.
        val loaded = arguments?.let { bundle ->
            pm.byId(bundle.getLong("projectId", -1L))
        } ?: pm.current()
        require(loaded != null) {
            "ExportLayerDialogBase.onAttach($context), " +
                "ARGS_LAYER_IDS: ${layerIds()}, ARGS_PROJECT_ID: $loaded - " +
                "project must be non null"
        }
        project = loaded
        // requireArguments throws without arguments, even though the project lookup above
        // tolerates that. Without the key, the existing layer IDs stay.
        requireArguments().getStringArrayList("layerIds")?.apply {
            setLayerIds(this)
        }
        // Export needs at least one layer ID.
        require(layerIds().size > 0) {
            "ExportLayerDialogBase.onAttach($context), " +
                "ARGS_LAYER_IDS:${layerIds()}, ARGS_PROJECT_ID:$loaded - " +
                "at least 1 layer ID needed for export"
        }
    }

    // INNER METHODS

    /**
     * Get name of the exported file, created from the layer name when more layers are exported
     */
    protected fun fileName(tFile: EditText, layerId: String): String {
        // With several layers, each file is named after its own layer, because one typed name
        // cannot serve them all.
        return if (layerIds().size > 1) {
            FileUtils2.toValidName(project.layerInfo(layerId).name(), false)
        } else {
            EditTextUtils.getText(tFile, false)
        }
    }

    /**
     * Check that a file name is entered when its field is visible.
     *
     * @param edFileName file name
     * @return `true` if all conditions are satisfied, `false` if are
     * in conflict
     */
    protected fun isNameValid(edFileName: EditText): Boolean {
        // A hidden name field always passes. Only a visible, empty one shows the warning.
        if (FabHelper.isVisible(edFileName)
            && EditTextUtils.getText(edFileName, false) == null) {
            Notifier.show(ResourceUtils.get(R.string.empty_name_warning))
            return false
        }
        return true
    }

    override fun layerName(layerId: String): String {
        return project.layerInfo(layerId).name()
    }
}
