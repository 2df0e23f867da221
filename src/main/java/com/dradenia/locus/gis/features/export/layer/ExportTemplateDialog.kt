/*
 * Lets the user export layers as XML template files into a folder picked under the app's
 * "templates" directory. createView builds the form: the name field is filled with the layer's
 * name when exactly one layer is chosen and hidden when there are several, while the CRS controls
 * are always hidden. isExportReady gates the export on the name, createExportParams reports the
 * picker's current path, and exportItem writes one layer's database to "<name>.xml". The companion
 * show method packs the project id and the layer ids into the arguments that the base class reads.
 */
package com.dradenia.locus.gis.features.export.layer

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.dradenia.locus.core.gis.R

import java.io.File
import java.io.IOException

import o.BaseActivity as ActivityBase
import o.AppInfo
import o.EmptyStateItem
import o.ExportParams
import o.FileUtils
import o.FileUtils2
import common.FolderPickerPanel
import common.LayerExporter
import o.Project
import o.hide
import o.show
import o.ResourceUtils
import o.hide
import o.show
/**
 * Dialog for export of layer templates to XML files.
 */
class ExportTemplateDialog : ExportLayerDialogBase() {

    // file picker panel
    private lateinit var panelPickFolder: FolderPickerPanel
    // view with name
    private lateinit var etName: EditText

    override fun createView(b: Bundle?): View {
        // inflate dialog view
        @SuppressLint("InflateParams")
        val view = View.inflate(requireActivity(),
                R.layout.export_parameters_dialog, null)

        // add name
        etName = view.findViewById(R.id.edit_text_name)
        // With no ids the name field is left empty and shown. With two or more ids one shared name
        // makes no sense, so the label and the field are hidden.
        if (ids.isNotEmpty()) {
            if (ids.size > 1) {
                val name = view.findViewById<View>(R.id.label_export_name)
                name.hide()
                etName.hide()
            } else {
                // Exactly one id, so the field starts with that layer's name and the user can
                // change it.
                val layer = project.getLayer(ids.first())
                etName.setText(layer.getName())
            }
        }


        // register folder picker
        panelPickFolder = FolderPickerPanel(this, view).apply {
            // The picker starts at the "templates" folder under the app's root directory.
            setRootDir(FileUtils2.fromFile(File(AppInfo.getRootDir(), "templates/")))
        }

        // hide CRS choose view
        view.findViewById<View>(R.id.subheader_crs).hide()
        view.findViewById<View>(R.id.crs_choose_view).hide()

        // return dialog's view
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The folder picker gets the result first. Only results it does not handle go to the
        // superclass.
        if (!panelPickFolder.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun createExportParams(): ExportParams {
        // This is read each time it is called, so it reflects the folder the user picked last.
        return panelPickFolder.exportPath
    }

    @Throws(IOException::class)
    override fun exportItem(id: String, localExportDir: File, progressListener: Project.ProgressListener): EmptyStateItem {
        // The name is built from the text field and the layer id. A null result ends the export
        // with a NullPointerException.
        val name = buildExportName(etName, id)!!

        // For example, the name "roads" gives "roads.xml" inside localExportDir.
        val exportFile = File(localExportDir, "$name.xml")
        FileUtils.ensureExists(exportFile)

        LayerExporter.exportLayer(project.getLayerDb(id), exportFile)
        // This reports success with the localized "process successful" text. Failures in the
        // exporter leave as IOException instead.
        return EmptyStateItem.ErrorFactory.success(ResourceUtils.getS(R.string.process_successful))

    }

    override fun isExportReady(): Boolean {
        return validateName(etName)
    }

    companion object {
        /**
         * The project is passed by id and the layers as a string list. ArrayList is needed because
         * putStringArrayList accepts only that type.
         */
        fun show(act: ActivityBase, project: Project, layerIds: List<String>) {
            val dialog = ExportTemplateDialog()
            dialog.arguments = Bundle().apply {
                putLong("projectId", project.id)
                putStringArrayList("layerIds", ArrayList(layerIds))
            }
            dialog.show(act, "DIALOG_TAG_EXPORT_CSV")
        }
    }
}
