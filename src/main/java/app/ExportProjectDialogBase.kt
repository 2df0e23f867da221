/*
 * Runs an export dialog for one or more items whose IDs arrive as strings under the "projectIds"
 * argument. onAttach loads and checks those IDs. onCreateView then builds the name field and the
 * path holder, which the later calls (validation, output lookup, reading the name, result
 * handling) depend on. validateExport and onExport look each item up again by ID before acting.
 * ExportQgisProjectDialog adds the actual export and a companion that packs the arguments and
 * shows the dialog.
 */
package app

import o.FabHelper

import o.BaseActivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dradenia.locus.core.gis.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import o.ErrorResult

/**
 * Base dialog for export of projects.
 */
abstract class ExportProjectDialogBase : ExportDialogBase() {

    /**
     * Both views are assigned only in onCreateView, so any method that touches them must run after
     * the view exists.
     */
    private lateinit var exportNameView: EditText
    private lateinit var exportPathViewHolder: ExportPathViewHolder

    /**
     * Any layout that overrides this must still contain edit_text_name and the views that
     * ExportPathViewHolder looks up.
     */
    open val layoutRes: Int = R.layout.project_export_dialog

    override val type: ExportDialogBase.ExportType
        get() = ExportDialogBase.ExportType.PROJECT

    /**
     * An ID that matches no item gives code 20007. A failed free-space check, done only when the
     * base class requires it, gives code 20015 with a message that names the item type in lower
     * case.
     */
    override fun validateExport(itemId: String, file: File): ErrorResult {
        val name = findExportError(itemId)
            ?: return ErrorResult.create(20007)

        // not enough free space for the export
        if (isFreeSpaceCheckRequired() && !StorageChecker.hasFreeSpace(file, name)) {
            return ErrorResult.create(20015,
                getString(R.string.could_not_export_X_low_free_space,
                    getString(R.string.project).lowercase(Locale.ROOT)))
        }

        return ErrorResult.success()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // process arguments
        requireArguments().getStringArrayList("projectIds")?.also {
            projectIds = it
        }

        if (projectIds.size <= 0) {
            throw IllegalArgumentException(
                "ExportProjectDialogBase.onAttach($context), " +
                        "ARGS_PROJECT_IDS: $projectIds - at least 1 project ID needed for export")
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?): View? {
        val view = View.inflate(context, layoutRes, null)
        // With the timestamp setting on, the name is an eight-digit yyyyMMdd date, an underscore,
        // then the first item's name, so "Roads" becomes "<yyyyMMdd>_Roads". Subclasses
        // implementing NoTimestampExportDialog always skip the prefix, and only the first ID is
        // used even when several are exported.
        exportNameView = view.findViewById<EditText>(R.id.edit_text_name).apply {
            setText(buildString {
                // check if name of file should have date as prefix
                val appendDateAndTime = (this@ExportProjectDialogBase !is NoTimestampExportDialog &&
                        settings.getBool(R.bool.param_include_timestamp_in_name_of_exported_file))
                if (appendDateAndTime) {
                    append(SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(Date()))
                    append('_')
                }

                // append file name
                append(getFileName(projectIds.first()))
            })
        }

        // initialize path
        exportPathViewHolder = ExportPathViewHolder(this, view).apply {
            // The "exportPath" argument must be present, otherwise the !! throws; startDialog
            // always sets it.
            setPath(ExportOutput.parse(requireArguments().getString("exportPath")!!))
        }
        return view
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The path holder gets the result first and returns true when it consumed it.
        if (exportPathViewHolder.onActivityResult(requestCode, resultCode, data)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun getExportName(): String {
        // The !! throws when the field yields null, the same case isExportEnabled reports as an
        // empty name while the field is visible.
        return EditTextUtils.getText(exportNameView, false)!!
    }

    override fun getOutput(): ExportOutput {
        val output = exportPathViewHolder.getOutput()!!

        // check if we should export just one project. If so, store the output for
        // given project
        if (projectIds.size == 1) {
            val itemId = projectIds[0]
            val name = findExportError(itemId)
            if (name != null) {
                requireArguments().getString("fileEnding", "")?.takeIf { it.isNotBlank() }
                    ?.also {
                        StorageChecker.storeOutput(name, output, it)
                    }
            }
        }

        return output
    }

    override fun getFileName(itemId: String): String {
        // An unknown ID yields an empty name here.
        return ProjectStorage.getInstance().getProject(NumberParser.parseLong(itemId))?.message ?: ""
    }

    override fun isExportEnabled(): Boolean {
        // check empty name
        if (FabHelper.isVisible(exportNameView)) {
            if (EditTextUtils.getText(exportNameView, false) == null) {
                UiMessages.show(settings.getString(R.string.empty_name_warning))
                return false
            }
        }

        return true
    }

    /**
     * Find project for given ID.
     *
     * @param itemId project ID
     * @return related project or null
     */
    protected fun findExportError(itemId: String): StorageException? {
        // Passes -1 to the parser as the fallback value; the result is null when no item matches.
        return ProjectStorage.getInstance().getProject(NumberParser.parseLong(itemId, -1L))
    }
}

class ExportQgisProjectDialog : ExportProjectDialogBase() {

    @Throws(java.io.IOException::class, ClassNotFoundException::class)
    override fun onExport(itemId: String, file: File, dialog: StorageException.ExportProgressDialog): ErrorResult {
        // The item is looked up again here because it may have been removed since validation; in
        // that case the code is 20007.
        val name = findExportError(itemId)
            ?: return ErrorResult.create(20007)

        // get selected file for export
        val exportOutput = getOutput()
        // Compares parent folders: an item directory a/p and an output path a/out share parent a,
        // so the export is refused. The comparison is skipped when the output carries a non-zero
        // error code.
        if (exportOutput.errorCode == 0 && name.directory.parentFile == File(exportOutput.path).parentFile) {
            // unable to export to selected folder
            return QgisExportError.QGIS_ERROR_EXPORT_INVALID_DIR.toResult()
        }


        // create export object and export
        val enableZipping = settings.getBool(R.bool.param_enable_export_qgis_pack_to_zip)
        // The zip choice comes from settings, while the file name comes from the dialog's name
        // field.
        return ExportOverlay(name)
            .export(file.absolutePath, getExportName(), enableZipping)
    }

    companion object {

        /**
         * Start dialog for a single project.
         *
         * @param activity source activity
         * @param project  project to export
         */
        fun startDialogForProject(activity: BaseActivity, project: StorageException) {
            // Defaults the target to the item's own export/qgis folder, with autoStart false.
            startDialog(activity, arrayListOf(project.id), File(project.directory, "export/qgis"))
        }

        /**
         * Start dialog.
         *
         * @param activity   source activity
         * @param projectIds list of IDs to export
         */
        fun startDialog(
            activity: BaseActivity, projectIds: ArrayList<Long>,
            exportGisDir: File = AppDirectory.getDirectory(AppDirectory.Type.EXPORT_GIS),
            autoStart: Boolean = false
        ) {
            val dialog = ExportQgisProjectDialog()
            dialog.arguments = Bundle().apply {
                // IDs are stored as strings because onAttach reads them back as a string list.
                putStringArrayList("projectIds", ArrayList(projectIds.map { it.toString() }))
                putString("exportPath", PathUtils.fromFile(exportGisDir).path)
                putBoolean("autoStart", autoStart)
            }

            DialogLauncher.show(dialog, activity, "DIALOG_TAG_QGIS_EXPORT_PARAMETERS")
        }
    }
}
