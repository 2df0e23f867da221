/*
 * A view model for a file browser over an ItemSource. browseTo and createFolder publish the
 * current folder through folderState, and back() restores folders that saveScroll pushed onto a
 * history stack together with their scroll positions. applyFilter expands the selection against
 * name patterns and sends it as an event. exportFiles copies items into a fresh download
 * subdirectory and reports the local copies through downloadState. The folder and download holders
 * are reset before each load or export, then given either a value or an ErrorResult.
 */
package o

import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.data.dataStorage.StorageException
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.Logger4

class FolderBrowser : BaseViewModel() {

    val folderState = StateHolder<Folder>()
    /**
     * Stack of folders the user left, filled only by saveScroll and popped by back().
     */
    private val history = ArrayList<Folder>()
    val downloadState = StateHolder<Array<BrowseItem>>()
    /**
     * The load started by the latest browseTo, so a newer browse can cancel it before it
     * publishes.
     */
    private var loadJob: Job? = null

    fun createFolder(source: ItemSource, parent: BrowseItem, name: String) {
        folderState.reset()
        scope().launch {
            try {
                delay(500L)
                val folder = source.createFolder(parent, name)
                folderState.setValue(Folder(folder))
            } catch (ex: StorageException) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(ex, LogFormatter.format(logger, null), "createFolder($source, $parent, $name)")
                }
                // The exception's code becomes the ErrorResult code, and the exception itself is
                // kept as the cause.
                val err = ErrorResult(ex.code)
                err.cause = ex
                folderState.setError(err)
            }
        }
    }

    fun browseTo(source: ItemSource, item: BrowseItem?) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "browseTo($source, $item)")
        }
        folderState.reset()
        // Cancelling the earlier load keeps a slower, older request from overwriting the newer
        // listing.
        loadJob?.cancel()

        loadJob = scope().launch {
            try {
                // A null item means browsing starts at the source's root.
                val target = item ?: source.root()
                val container = source.load(target, 1000)
                // If the job was cancelled during load, it returns without touching folderState,
                // which the newer browse has already reset.
                if (!isActive) {
                    return@launch
                }
                if (!container.isFolder) {
                    // A loaded item that is not a folder becomes error 10602 instead of a listing.
                    val err = ErrorResult(10602)
                    err.message = "Not a valid directory"
                    folderState.setError(err)
                    return@launch
                }

                folderState.setValue(Folder(container, null))
                loadJob = null
            } catch (ex: StorageException) {
                val errorLogger = LogCategory.default
                if (errorLogger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(ex, LogFormatter.format(errorLogger, null), "browseTo($source, $item)")
                }
                val err = ex.toErrorResult()
                // Code 401 gets a login label with an empty action; any other failure offers
                // restart, which browses again from the root.
                if (ex.code == 401) {
                    err.actionLabel = LC.getString(R.string.login)
                    err.setAction { }
                } else {
                    err.actionLabel = LC.getString(R.string.restart)
                    err.setAction { browseTo(source, null) }
                }
                folderState.setError(err)
            }

        }
    }

    fun applyFilter(source: ItemSource, item: BrowseItem, files: List<BrowseItem>, patterns: List<String>) {
        scope().launch {
            // convert list of files to filtered array, with the selected item added as first
            val list = (listOf(item) + filterItems(source, files, patterns))
                .distinctBy { it.id() }
                .toTypedArray()
            // publish the filtered listing
            sendEvent(BrowserEvent.FilesSelected(list))
        }
    }

    /**
     * Checks patterns to decide if resolved [files] should be included in the list
     */
    private fun filterItems(source: ItemSource, files: List<BrowseItem>, patterns: List<String>): List<BrowseItem> {

        // For example, with patterns ["data/kml", "gpx"], folder "data" is listed and searched
        // with ["kml"], and "route.GPX" matches case-insensitively; "*" accepts any file, and
        // folders that no pattern names are skipped.
        val result = ArrayList<BrowseItem>()

        // prepare files
        files.forEach { file ->
            // folders are expanded only when some pattern points inside them
            if (file.isFolder && patterns.any { it.startsWith("${file.name}/") }) {
                val container = source.listChildren(file).children()
                // If a folder's children are null, nothing is added for that folder.
                if (container != null) {
                    val nextPatterns =
                        patterns.filter { it.startsWith("${file.name}/") }
                            .map { it.substringAfter("/") }
                    result.addAll(filterItems(source, container, nextPatterns))
                }
            } else if (!file.isFolder &&
                patterns.any { it == "*" || file.name.endsWith(".$it", ignoreCase = true) }
            ) {
                result.add(file)
            }
        }

        return result
    }

    fun backTo(item: BrowseItem): Boolean {
        // Goes back only when the newest history entry is this exact item.
        if (history.lastOrNull()?.content == item) {
            back()
            return true
        }
        return false
    }

    fun saveScroll(view: RecyclerView) {
        val adapter = view.adapter
        // Nothing is recorded unless the adapter is a BrowseAdapter with non-null content.
        val content = (if (adapter is BrowseAdapter) adapter.content() else null) ?: return
        history.add(Folder(content, ScrollState().saveState(view)))
    }

    fun back(): Boolean {
        if (history.isEmpty()) {
            return false
        }
        // The popped entry is published with its saved scroll state, so the view can restore its
        // position.
        val folder = history.removeAt(history.lastIndex)
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onBackPressed(), moving back in history")
        }
        folderState.setValue(folder)
        return true
    }

    fun exportFiles(source: ItemSource, files: Array<BrowseItem>) {
        downloadState.reset()
        val fileResultList = ArrayList<BrowseItem>()
        var result = false
        val folder = AppDirectories.getFolder(AppDirectories.Type.DOWNLOAD_01)
        // The directory name is the current time in milliseconds, so each export writes into its
        // own subfolder.
        val exKml = File(folder, "${System.currentTimeMillis()}/")
        scope().launch {
            files.forEach {
                // The first failed copy publishes error code 0 and stops; earlier copies stay on
                // disk but are not reported.
                result = copyItem(fileResultList, source, exKml, it)
                if (!result) {
                    downloadState.setError(ErrorResult.create(0))
                    return@launch
                }
            }
            downloadState.setValue(fileResultList.toTypedArray())
        }


    }

    /**
     * Pairs a browsed item with an optional scroll state; entries from browseTo carry no scroll
     * state.
     */
    data class Folder(val content: BrowseItem, val scroll: ScrollState? = null)

    private fun copyItem(
        fileResultList: ArrayList<BrowseItem>,
        src: ItemSource,
        exKml: File,
        file: BrowseItem
    ): Boolean {
        var dstStream: FileOutputStream? = null
        try {
            val file2 = File(exKml, FileUtils2.getValidName(file.name))
            FileUtils2.prepare(file2)
            if (file2.exists()) {
                // An existing file with the same modification time and size is reused without
                // downloading it again.
                if (file2.lastModified() == file.lastModified() && file2.length() == file.size()) {
                    // add to result list
                    fileResultList.add(LocalItems.fromFile(file2))
                    return true
                }

                // remove existing file
                FileRemover.delete(file2)
            }
            file2.createNewFile()

            dstStream = FileOutputStream(file2)
            // Streams the remote item into the new local file.
            src.download(file.id(), dstStream, null)

            // add to result list
            fileResultList.add(LocalItems.fromFile(file2))
            dstStream.flush()
            // Copying the source's modification time means a later match against this file can
            // pass the reuse check above.
            FileTimes.setModified(file2, file.lastModified())

        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "doInBackground()")
            }
            return false

        } finally {
            if (dstStream != null) {
                IoUtils.close(dstStream)
            }
        }
        return true

    }


}
