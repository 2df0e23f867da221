/*
 * Holds the file browser parameters built from the launching intent and decides whether an entry
 * may be picked. Directories follow canSelectDir. Files must pass the file filter, and only when
 * files are accepted at all.
 */
package app

import android.content.Intent
import androidx.lifecycle.ViewModel
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser
import common.DataEntry
import common.FileFilters
import o.LogCategory
import o.LogFormatter
import o.LogLevel

class FileBrowserModel(intent: Intent) : ViewModel() {

    private var params: FileBrowser.Params = FileBrowser.Params(intent).also {
        val action = intent.action ?: ""
        // A blank or missing action leaves both pick flags as the params set them from the
        // intent.
        if (!action.isBlank()) {
            // A non-blank action overrides both flags. PICK_DIRECTORY enables only directories,
            // PICK_FILE enables only files, and any other action disables both.
            it.canSelectDir = action == "org.openintents.action.PICK_DIRECTORY"
            it.setCanSelectFile(action == "org.openintents.action.PICK_FILE")
        }

        // Debug output only when the logger's minimum level allows it
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "FileBrowserModel, params: $it")
        }
    }

    fun isSelectable(content: DataEntry?) : Boolean {
        if (content == null) return false
        return if (content.isDirectory) {
            params.canSelectDir
        } else {
            // The entry's title, not a full path, is what gets matched against the filter.
            matchesFilter(content.title)
        }
    }

    /**
     * Rejects every file when params do not accept files, before the filter is consulted.
     */
    private fun matchesFilter(path: String) =
        if (!params.acceptsFiles()) false
        else
            FileFilters.isSupported(path,
                params.fileFilter())

    fun intentParams(): FileBrowser.Params = params

}
