/*
 * Exports each selected project as one XML template file from a dialog built on
 * ExportProjectDialogBase. The companion launchers pack the project IDs as strings, the export
 * path and an auto-start flag into the fragment arguments. The default path is the templates
 * folder under the app root. For each ID, exportItem loads the project, makes sure the target
 * folder exists, and lets TemplateExporter write the file.
 */
package com.dradenia.locus.gis.features.export.project

import android.os.Bundle
import o.AppInfo
import o.BaseActivity
import o.EmptyStateItem
import o.FileUtils2 as FileUtils
import o.Project
import app.TemplateExporter
import o.show
import java.io.File
import java.io.IOException

/**
 * Dialog wrapper for project template export.
 */
class ExportProjectTemplateDialog : ExportProjectDialogBase() {

    // helper launcher
    companion object {

        fun showProjectExport(act: BaseActivity, project: Project) {
            // Unlike the shapefile and ZIP launchers, this keeps the default templates folder
            // instead of a folder inside the project.
            showParametersDialog(act, arrayListOf(project.id))
        }

        fun showParametersDialog(
            act: BaseActivity, projectIds: ArrayList<Long>,
            exportDir: String = File(AppInfo.getRootDir(), "templates/")
                .absolutePath,
            autoStart: Boolean = false
        ) {
            // create dialog
            val f = ExportProjectTemplateDialog()
            f.arguments = Bundle().apply {
                putStringArrayList("projectIds",
                    ArrayList(projectIds.map { it.toString() }
                ))
                putString("exportPath", exportDir)
                putBoolean("autoStart", autoStart)
            }

            // show dialog
            f.show(act,
                "DIALOG_TAG_PROJECT_TEMPLATE_EXPORT_PARAMETERS"
            )
        }

        /** Show the export dialog of [project] (as [showProjectExport]). */
        fun show(act: BaseActivity, project: Project) = showProjectExport(act, project)
    }

    override fun exportItem(
        id: String,
        localExportDir: File,
        progressListener: Project.ProgressListener
    ): EmptyStateItem {
        // get project
        val project = getProject(id) ?: return EmptyStateItem.createError(
            20007
        )

        // The file sits directly in localExportDir, so that folder is what gets created next.
        val templateFile = File(localExportDir, templateFileName(project.name))
        // create dirs
        try {
            FileUtils.createDirs(templateFile.parentFile)
        } catch (e: IOException) {
            // If creating the folder throws an IOException, the export ends with an error item
            // built from 20008, and the exporter never runs.
            return EmptyStateItem.createError(20008)
        }

        // The exporter's result item is returned unchanged as this project's outcome.
        return TemplateExporter.export(project, templateFile)
    }

    /**
     * Create name of template file in format safeProjectName_project.xml
     */
    private fun templateFileName(name:String): String {
        // The suffix is appended to whatever toSafeName returns for the project name, with true
        // passed through as its second argument.
        return FileUtils.toSafeName(name, true) + "_project.xml"
    }
}
