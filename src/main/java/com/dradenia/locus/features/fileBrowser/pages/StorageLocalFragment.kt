/*
 * Shows a page of local storage entries built on ADataFragment. On first creation it records a
 * starting entry, either the storage root or a custom root passed to newInstance. It adds spinner
 * actions to jump to the root or add a directory, and handles them in onItemSelected. Selected
 * entries are handed to an intent that is launched. A long press opens a popup that can select the
 * entry or, for non-local entries, delete it.
 */
package com.dradenia.locus.features.fileBrowser.pages

import android.os.Bundle
import android.view.View
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import common.ActivityLauncher2
import common.AppDirectories
import o.AppInfo
import app.DialogBuilder
import o.FileUtils
import common.FileUtils2
import o.MenuAdapter
import o.ResourceUtils
import o.FileListAdapter as SpinnerAdapter
import o.SpinnerItem
import common.StorageEntry
import java.io.File

/**
 * UI page is for displaying local files.
 */
class StorageLocalFragment : ADataFragment() {

    private val rootItemId = 1001L
    private val addDirectoryItemId = 1003L

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        // store last file
        if (savedInstanceState == null) {
            actModel.storage.rootFile?.let {
                saveLastEntry(FileUtils2.toEntry(it))
            }

            // store last file for custom storage
            val lastPath = savedEntry?.path
            if (!customStorageRoot.isBlank()) {
                // The check is a plain substring match: with customStorageRoot "/data/x", a
                // lastPath of "/data/x/maps" is kept, while "/sdcard" is replaced by the custom
                // root.
                if (lastPath.isNullOrBlank() || !lastPath.contains(customStorageRoot)) {
                    saveLastEntry(StorageEntry.fromPath(customStorageRoot))
                }
            }
        }
    }

    override fun onEntriesSelected(entries: Array<StorageEntry>) {
        // perform logic based on function
        val title = when {
            entries.isEmpty() -> ""
            entries.size == 1 -> entries.single().name
            else -> ResourceUtils.getS(R.string.selected_X_files, entries.size)
        }
        ActivityLauncher2.createIntent(dataSource, title, entries).also {
            act.launchIntent(it)
        }
    }

    override fun fillItems(items: MutableList<SpinnerItem>) {
        // move to root directory
        items.add(SpinnerItem(rootItemId) {
            setTitle(ResourceUtils.getS(R.string.move_to_X_directory, AppInfo.appName()))
            setIcon(R.drawable.ic_folder_root)
        })

        // add directory
        if (actModel.storage.canAddDirectory) {
            items.add(SpinnerItem(addDirectoryItemId) {
                setTitle(R.string.add_new_directory)
                setIcon(R.drawable.ic_folder_add)
            })
        }
    }

    override fun getItemSelectionListener() = object : MenuAdapter.ItemMenuListener {
        override fun canShowMenu(item: SpinnerItem): Boolean {
            return (item.payload as? StorageEntry)?.let {
                // This inner return leaves canShowMenu directly. The menu shows for a disabled
                // non-local entry, or for any entry when directories can be added. A payload that
                // is not a StorageEntry gives false.
                return (!item.isEnabled && !it.isLocal) || actModel.storage.canAddDirectory
            } ?: false
        }

        override fun showMenu(item: SpinnerItem, view: View) {
            if (item.payload !is StorageEntry) return
            showPopup(adapter, view, item)
        }
    }

    /**
     * Show popup menu whe user long-select any of items.
     */
    private fun showPopup(adapter: SpinnerAdapter, view: View, item: SpinnerItem) {
        // showMenu only calls this with a StorageEntry payload, so the cast holds.
        val origItemEntry = item.payload as StorageEntry
        PopupMenuEx(act, view).apply {
            // select
            if (actModel.isSelectable(origItemEntry)) {
                addItem(1, R.string.select, R.drawable.ic_select_all)
            }

            // can we delete?
            if (!origItemEntry.isLocal) {
                addItem(2, R.string.delete, R.drawable.ic_delete)
            }

            // set click listener
            setFilter {
                // The ids 1 and 2 must match the ones given to addItem above. The filter returns
                // true for every id.
                when (it.id) {
                    1L -> {
                        openEntry(origItemEntry)
                    }
                    2L -> {
                        DialogBuilder(act, DialogBuilder.DialogType.DELETE)
                                .setTitle(origItemEntry.name)
                                .setPositiveButton(object : DialogBuilder.OnClickListener {
                                    override fun onClick(builder: DialogBuilder,
                                                         v: View, which: Int): Boolean {
                                        // Deletes the file on disk, then drops only this item from
                                        // the adapter, without reloading the list.
                                        FileUtils.delete(File(origItemEntry.absolutePath))
                                        adapter.remove(item)
                                        return true
                                    }
                                })
                                .show()
                    }
                }
                true
            }

            show()
        }
    }

    override fun onItemSelected(id: Long) {
        when (id) {
            rootItemId -> {
                // Uses the default directory when the root is null or not accessible. If that is
                // null as well, browseTo2 receives null.
                val browseFile = actModel.storage.rootFile
                        .takeIf { FileUtils.isAccessible(it) }
                        ?: AppDirectories.defaultDirectory()
                browseTo2(browseFile?.let { FileUtils2.toEntry(it) })
            }
            addDirectoryItemId -> showAddDirectoryDialog()
        }
    }

    companion object {

        /**
         * Create new instance of page fragment
         * @param dataSource storage data source
         * @param privateEntry root of the private files to browse
         * @return instance of new fragment
         */
        fun newInstance(
                dataSource: Int,
                privateEntry: File? = null
        ): StorageLocalFragment {
            return StorageLocalFragment().apply {
                this.dataSource = dataSource
                // An empty string means there is no custom root, and onViewCreated2 then skips the
                // custom root step.
                customStorageRoot = (privateEntry?.let { FileUtils2.toEntry(it)?.rootPath } ?: "")
            }
        }
    }
}
