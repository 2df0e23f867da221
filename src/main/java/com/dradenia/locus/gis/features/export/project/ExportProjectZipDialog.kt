/*
 * Exports each selected project as a ZIP archive of its whole project folder, from a dialog built
 * on ExportProjectDialogBase. The companion launchers put the project IDs as strings, the export
 * path and an auto-start flag into the fragment arguments and show the dialog under a fixed tag.
 * For each ID, exportItem loads the project, zips its folder into a time-stamped file in
 * localExportDir, and reports success or error.
 */
package com.dradenia.locus.gis.features.export.project

import android.os.Bundle
import com.dradenia.android.library.core.utils.io.zip.UtilsZip
import com.dradenia.locus.core.gis.R
import o.BaseActivity
import o.EmptyStateItem
import o.AppDirs as FileSystem
import o.FileUtils2 as FileUtils
import o.Project
import o.TextFormatter2
import o.show
import o.ResourceUtils
import o.show
import java.io.File

/**
 * Dialog wrapper for project ZIP archive export.
 */
class ExportProjectZipDialog : ExportProjectDialogBase() {

    // helper to show export dialog
    companion object {

        fun showProjectExport(act: BaseActivity, project: Project) {
            // Writes the archive into the export subfolder of the project's own folder.
            showParametersDialog(act, arrayListOf(project.id),
                File(project.projectDir, "export").absolutePath
            )
        }

        fun showParametersDialog(
            act: BaseActivity, projectIds: ArrayList<Long>,
            exportDir: String = FileSystem.getDirCache(FileSystem.DirCache.EXPORT).absolutePath,
            autoStart: Boolean = false
        ) {
            // create dialog
            val f = ExportProjectZipDialog()
            f.arguments = Bundle().apply {
                putStringArrayList("projectIds",
                    ArrayList(projectIds.map { it.toString() }
                ))
                putString("exportPath", exportDir)
                putBoolean("autoStart", autoStart)
            }

            // show dialog
            f.show(act, "DIALOG_TAG_PROJECT_EXPORT_PARAMETERS")
        }

        /** Show the export dialog of [project] (as [showProjectExport]). */
        fun show(act: BaseActivity, project: Project) = showProjectExport(act, project)
    }

    /**
     * Success is judged only by whether the archive file exists after UtilsZip.zip returns. No
     * result from the zip call itself is checked.
     */
    override fun exportItem(
        id: String,
        localExportDir: File, progressListener: Project.ProgressListener
    ): EmptyStateItem {
        // get project
        val project = getProject(id) ?: return EmptyStateItem.createError(
                20007
            )

        // create destination ZIP archive file
        val arcFile = File(localExportDir, zipFileName(project.name))

        // create ZIP file by zipping folder
        UtilsZip.zip(project.projectDir, arcFile)

        // return result
        return if (FileUtils.exists(arcFile)) {
            // The success item carries the localized process_successful string as its message.
            EmptyStateItem.createSuccess(
                ResourceUtils.getS(R.string.process_successful)
            )
        } else {
            // A missing archive yields an error item built from 20008, the same code the template
            // export uses when it cannot create its folder.
            EmptyStateItem.createError(20008)
        }
    }

    /**
     * Create name of ZIP archive in format timestamp_safeProjectName.zip
     */
    private fun zipFileName(name: String): String {
        // The current time formatted by fileStamp becomes the prefix. Repeated exports of the same
        // project therefore get different names whenever the stamp differs.
        val zipPrefix = TextFormatter2.fileStamp
            .format(System.currentTimeMillis())
        // For a stamp S and project name N, the name is S, an underscore, the safe form of N, then
        // .zip.
        return zipPrefix + "_" + FileUtils.toSafeName(name, true) + ".zip"
    }
}
