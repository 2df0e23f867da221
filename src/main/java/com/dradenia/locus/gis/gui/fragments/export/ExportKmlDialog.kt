/*
 * Implements the base export dialog for KML and KMZ output. It builds a view with a name field and
 * a folder picker, and its exportLayer runs a KmlExport into the local directory the base
 * supplies. The name field is hidden when several layers are selected, because names then come
 * from layer titles. For a single layer it is prefilled with that layer's title. The companion
 * show() writes the arguments that onAttach and createView read back.
 */
package com.dradenia.locus.gis.gui.fragments.export

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.utils.exceptions.InvalidOperationException
import o.CentroidMode
import o.ExportPath
import o.ExportResult
import o.FileUtils
import o.ItineraryListener
import o.KmlExport
import o.KmlExporter
import o.PickFolderPanel
import o.Project
import o.hide
import java.io.File
import java.io.IOException

/**
 * Dialog for data export.
 */
class ExportKmlDialog : ExportDialogBase() {

    private lateinit var etName: EditText

    private lateinit var panelPickFolder: PickFolderPanel

    private var packResult = false

    override fun createView(savedInstanceState: Bundle?): View {
        // parse arguments
        packResult = requireArguments().getBoolean("packResult")

        // prepare view
        val contentView = View.inflate(act, R.layout.export_kml_dialog, null)
        etName = contentView.findViewById(R.id.edit_text_name)
        // With no selected layers the whole project is exported and the field stays empty for the
        // user to fill.
        if (layerIds.isNotEmpty()) {
            if (layerIds.size > 1) {
                contentView.findViewById<View>(R.id.label_export_name).hide()
                etName.hide()
            } else {
                val layer = project.getLayer(layerIds.first())
                etName.setText(layer.title)
            }
        }

        // pick folder
        panelPickFolder = PickFolderPanel(this, contentView).apply {
            // Falls back to the project's "export" subdirectory when no "exportPath" argument was
            // given.
            setPath(FileUtils.toPath(requireArguments().getString("exportPath")?.let { File(it) }
                ?: File(project.projectDir, "export")))
        }

        return contentView
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The folder picker handles its own activity results first, and only unhandled ones reach
        // the fragment.
        if (panelPickFolder.handleActivityResult(requestCode, resultCode, data)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override val exportPath: ExportPath
        get() = panelPickFolder.exportPath

    @Throws(InvalidOperationException::class, IOException::class)
    override fun exportLayer(layerId: String, localExportDir: File, progressListener: Project.ProgressListener): Pair<String, ExportResult> {
        // retrieve layer name
        val name = getLayerName(etName, layerId)
        // A null name yields an error result keyed by the layer title, so that layer appears in
        // the base dialog's failure list.
        if (name != null) {
            // export data to file
            val export = KmlExport(
                KmlExporter(
                    project, project.getLayerDb(layerId), localExportDir.absolutePath, name,
                    4326, CentroidMode.XY_CENTROID, progressListener
                )
            )
            export.setPack(packResult)
            export.start()

            // The returned key must match the file on disk, e.g. name "roads" with packResult true
            // gives "roads.kmz", which the base checks against the uploader.
            val fileName = "$name.${if (packResult) "kmz" else "kml"}"
            // Success is reported whenever start() returns, and exceptions from it propagate to
            // the base's catch block.
            val result = ExportResult.success()
            return Pair(fileName, result)
        } else {
            return Pair(
                project.getLayer(layerId).title,
                ExportResult.error(20053, "etName must not be empty.")
            )
        }
    }

    companion object {

        fun show(
            act: ItineraryListener,
            project: Project,
            layerIds: List<String>,
            exportDir: String = File(project.projectDir, "export").absolutePath,
            packResult: Boolean = false
        ) {
            val dialog = ExportKmlDialog()
            val args = Bundle().apply {
                putLong("projectId", project.id)
                // Stored under "layerId", the key onAttach reads, and an empty list requests
                // whole-project export.
                putStringArrayList("layerId", ArrayList(layerIds))
                putString("exportPath", exportDir)
                putBoolean("packResult", packResult)
            }
            dialog.arguments = args
            act.showDialog(dialog, "DIALOG_TAG_EXPORT_KML")
        }
    }
}
