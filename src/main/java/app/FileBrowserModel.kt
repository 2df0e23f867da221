package app

import android.content.Intent
import androidx.lifecycle.ViewModel
import o.LogCategory
import o.LogFormatter
import o.LogLevel

class FileBrowserModel(intent: Intent) : ViewModel() {

    private var params: IntentParams = IntentParams(intent).also {
        val action = intent.action ?: ""
        // A blank or missing action leaves both pick flags as IntentParams set them from the
        // intent.
        if (!action.isBlank()) {
            it.isPickDirectory = action == "org.openintents.action.PICK_DIRECTORY"
            it.isPickFile = action == "org.openintents.action.PICK_FILE"
        }

        // Debug output only when the logger's minimum level allows it
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "FileBrowserModel, params: $it")
        }
    }

    fun isSelectable(content: ResultOutput?) : Boolean {
        if (content == null) return false
        // Directories are judged only on whether directories are accepted; the file filter never
        // applies to them.
        return if (content.isDirectory()) {
            params.acceptsDirectory()
        } else {
            matchesFilter(content.path())
        }
    }

    /**
     * Files are rejected before the extension check whenever the params do not accept files.
     */
    private fun matchesFilter(path: String) =
        if (!params.acceptsFiles()) false
        else
            FileExtensionSets.matches(path,
                params.fileFilter())

    fun intentParams(): IntentParams = params

}
