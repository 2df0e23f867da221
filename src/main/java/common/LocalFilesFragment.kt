package common

import android.os.Bundle
import android.view.View
import o.AppInfo
import app.FileItem
import app.FileListFragment
import app.ItemHandlers
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser
import o.ListItem

/**
 * Page of the file browser with the files of the device's storage: it starts in the browser's base
 * folder (else the app's root folder); a tap opens a folder or picks a file, a long press picks a
 * folder, each where the browser allows it; the pick goes back to the browser's caller.
 */
class LocalFilesFragment : FileListFragment() {

    private fun browser(): FileBrowser = requireActivity() as FileBrowser

    override fun requiredRootPath(): String =
        (browser().params.baseDir ?: AppInfo.getRootDir()).absolutePath

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (rootDir() == null) {
            setDirectory(FileItem.fromPath(requiredRootPath()))
        }
    }

    override fun createItemHandler(): ItemHandlers.Handler = object : ItemHandlers.Handler {
        override fun isSelectable(e: ListItem): Boolean {
            val file = e.data() as? FileItem ?: return false
            return browser().isItemSelectable(DataEntry.fromFile(file.file))
        }

        override fun onItemActions(e: ListItem, v: View) {
            val file = e.data() as? FileItem ?: return
            if (file.isDirectory() && isSelectable(e)) {
                select(file)
            }
        }
    }

    override fun onItemsSelected(items: Array<FileItem>) {
        if (items.isEmpty()) {
            return
        }
        val entries = items.map { DataEntry.fromFile(it.file) }.toTypedArray()
        browser().setPickResult(0, entries[0].title, entries)
    }
}
