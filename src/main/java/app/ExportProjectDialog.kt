package app

import o.BaseActivity

import android.os.Bundle
import com.dradenia.android.library.core.utils.io.zip.UtilsZip
import com.dradenia.locus.core.gis.R
import java.io.File

/**
 * Exports one project by zipping its whole directory into a single archive inside the chosen
 * parent directory.
 */
class ExportProjectDialog : BaseExportDialog() {

    override fun doExport(
        label: String,
        parentDir: File,
        cb: ExportedProject.Listener
    ): ExportResult {

        // export single project
        val projectDir = getProject(label)
            ?: return ExportResult.error(20007)

        // generate file final name
        val exdFileId = getExportName()
        // The archive name is the export name plus ".zip", e.g. "trip" gives "trip.zip" in
        // parentDir.
        val zipFile = File(parentDir, "$exdFileId.zip")

        // pack exported file
        UtilsZip.zipDirectory(projectDir.directory, zipFile)

        // check if zip was done or not
        val res = if (FileUtils2.exists(zipFile)) {
            ExportResult.success(
                Strings.get(R.string.process_successful)
            )
        } else {
            ExportResult.error(
                20008
            )
        }

        return res
    }

    /**
     * Wrapper for static methods
     */
    companion object {

        /**
         * Execute single `Export` part for specific `ExportedProject`.
         * @param act parent Activity
         * @param ip ExportedProject wrapper object for selected project
         */
        fun exportProject(act: BaseActivity, ip: ExportedProject) {
            // A single project goes to the default export directory, without auto start.
            exportProjects(act, arrayListOf(ip.projectId))
        }

        /**
         * Initialize `ExportProjectDialog` for specified list of project IDs.
         * @param act `Activity` used for starting dialog
         * @param selectedIds list of projects to be exportable
         * @param baseDir default base directory for exports
         * @param autoStart if process should be started automatically
         */
        fun exportProjects(
            act: BaseActivity,
            selectedIds: ArrayList<Long>,
            baseDir: File = StorageDirs.get(StorageDirs.Type.EXPORT_GIS),
            autoStart: Boolean = false
        ) {
            // create new dialog
            val edd = ExportProjectDialog()
            edd.arguments = Bundle().apply {
                // Ids are stored as strings, e.g. 42 becomes "42".
                putStringArrayList("projectIds", ArrayList(selectedIds.map { n -> n.toString() }))
                putString("exportPath", StorageFiles.from(baseDir).path)
                putBoolean("autoStart", autoStart)
            }

            // show dialog
            Dialogs.show(edd, act, "DIALOG_TAG_PROJECT_EXPORT_PARAMETERS")
        }
    }
}
