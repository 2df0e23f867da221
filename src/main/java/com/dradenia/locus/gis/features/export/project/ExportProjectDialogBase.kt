package com.dradenia.locus.gis.features.export.project

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.features.export.ExportDialogBase

import java.io.File

import o.ExportParams
import o.FileUtils2
import common.FolderPickerPanel
import o.Project
import o.ProjectManager
import common.ProjectQuery

/**
 * Base class for export project dialogs.
 */
abstract class ExportProjectDialogBase : ExportDialogBase() {

    // path picker panel
    private lateinit var panelPickFolder: FolderPickerPanel

    override fun logState(): ExportDialogBase.ExportType {
        return ExportDialogBase.ExportType.PROJECT
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // load project IDs
        requireArguments().getStringArrayList("projectIds")?.let {
            ids = it
        }

        // to proceed further, at least one project ID is needed
        if (ids.size <= 0) {
            throw IllegalArgumentException("ExportProjectDialogBase.onAttach($ctx), " +
                    "ARGS_PROJECT_IDS: $ids - at least 1 project ID needed for export")
        }
    }

    override fun createView(b: Bundle?): View {
        // inflate dialog view
        @SuppressLint("InflateParams")
        val view = View.inflate(requireActivity(), getLayoutId(), null)

        // register folder picker
        panelPickFolder = FolderPickerPanel(this, view).apply {
            // "exportPath" must be present in the arguments. Every startExport here sets it, and a
            // missing value throws on the non-null assertion.
            setRootDir(FileUtils2.fromFile(File(requireArguments().getString("exportPath")!!)))
        }

        // return whole view
        return view
    }

    /** Layout of the dialog's view (it holds the export folder's text view). */
    protected open fun getLayoutId(): Int = R.layout.project_export_dialog

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!panelPickFolder.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun createExportParams(): ExportParams {
        return panelPickFolder.exportPath
    }

    override fun getItemTitle(id: String): String {
        // Unknown IDs give an empty title instead of an error.
        return ProjectManager.db.findProject(ProjectQuery.ID.query(id))?.name ?: ""
    }

    /**
     * Project export needs no extra input, so it is always ready.
     */
    override fun isExportReady(): Boolean {
        return true
    }

    /**
     * Return project from DB for defined ID.
     */
    protected fun getProject(id: String): Project? {
        return ProjectManager.db.findProject(ProjectQuery.ID.query(id, -1L))
    }
}
