/*
 * Sets up and runs a KML or KMZ export for one project. show stores the project id, file ending,
 * export path and the autoStart and packResult flags in the arguments bundle, then launches the
 * dialog under a fixed tag. export reads packResult back from that bundle and exports each
 * qualifying layer through a ViewTranslationRequest. It packs the output only when packResult is
 * true.
 */
package o

import java.io.File

internal class SelectionEvent : ConversationActions() {
    companion object {
        fun show(
            host: DialogHost,
            project: IOException,
            pack: Boolean = false,
            autoStart: Boolean = false
        ) {
            val list = arrayListOf(project.id())
            val event = SelectionEvent()
            // One flag picks the kmz ending and also sets packResult, so the ending and the
            // packing step always agree.
            val s = if (pack) "kmz" else "kml"
            val bundle = android.os.Bundle().apply {
                putStringArrayList(
                    "projectIds",
                    ArrayList(list.map { it.toLong().toString() })
                )
                putString("fileEnding", s)
                // The export path is fixed when the dialog is shown, from the project and the
                // chosen ending.
                putString("exportPath", InputContentInfo.exportFile(project, s).absolutePath())
                putBoolean("autoStart", autoStart)
                putBoolean("packResult", pack)
            }
            event.attachArguments(bundle)
            DialogLauncher.show(event, host, "DIALOG_TAG_KML_EXPORT_PARAMETERS")
        }
    }

    @Throws(
        com.dradenia.android.library.core.utils.exceptions.InvalidResultException::class,
        com.dradenia.locus.utils.exceptions.InvalidOperationException::class
    )
    override fun export(
        s: String,
        file: File,
        listener: IOException.Listener
    ): ExportResult {
        val project = write(s)
        if (project == null) {
            // If the id does not resolve to a project, an error result with code 20007 is returned
            // and nothing is exported.
            return ExportResult.write.write(
                ExportResult.write,
                20007,
                null,
                null,
                null,
                14,
                null
            )
        }
        
        val pack = requireBundle().getBoolean("packResult")
        
        // Exporting into the folder that holds the project itself is refused.
        val output = outputSettings()
        // Only output mode 0 is checked. The test compares parent directories, so any file name
        // inside the project's folder is refused.
        if (output.mode() == 0 && 
            project.projectFile().parentFile == File(output.write()).parentFile) {
            return ExportError.toResult(
                ExportError.QGIS_ERROR_EXPORT_INVALID_DIR,
                null, 1, null
            )
        }
        
        val request = ViewTranslationRequest(project, file)
        val list = project.layers()
        
        // Layers that are not WriteAbortedException are skipped. The first failed layer result is
        // returned at once, and the remaining layers are left unexported.
        for (layer in list) {
            if (layer is WriteAbortedException) {
                val result = ViewTranslationRequest.exportLayer(
                    request,
                    layer,
                    null,
                    0,
                    pack,
                    listener,
                    6,
                    null
                )
                if (result.isSuccess()) continue
                return result
            }
        }
        
        return if (requireBundle().getBoolean("packResult")) {
            request.read(dispatchKeyEvent())
        } else {
            ExportResult.write.success(
                ExportResult.write,
                null,
                null,
                null,
                7,
                null
            )
        }
    }
}
