package app

import o.show
import o.ResourceUtils

import o.ListItem

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.dradenia.locus.core.R
import java.io.File
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ActionPopup
import o.AppActivity
import o.ConfirmDialog
import o.FileChecks
import o.MenuItems

class FolderListFragment : FileListFragment() {

    companion object {
        /**
         * Create fragment for the content of a directory.
         * @param flags flags definition of content to show
         * @param parent parent file
         * @return newly created fragment
         */
        fun create(
                flags: Int,
                parent: FileItem? = null): FolderListFragment {
            val logger = LogCategory.default
            // The message is built only when the level is at or below DEBUG, so the string is
            // skipped otherwise.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "create($flags, $parent)")
            }

            return FolderListFragment().apply {
                setFlags(flags)
                // With no parent, the path is set to an empty string rather than left unset.
                setParentPath(parent?.key() ?: "")
            }
        }
    }

    /**
     * ID of the menu item that moves to the external directory
     */
    private val menuIdMoveToExternalDir = 1001

    /**
     * ID of the menu item that creates a new directory
     */
    private val menuIdAddDirectory = 1003

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        // These checks run only without saved state, so a restored fragment keeps its directory. A
        // missing root, or one outside the required root path, is replaced by the required root.
        super.onViewCreated(v, savedInstanceState)

        // check state of directory
        if (savedInstanceState == null) {
            // no directory selected yet, so start in the configured start directory
            if (listConfig().settings().selectedPath.isNullOrBlank()) {
                // A blank start path leaves the current directory unchanged.
                val start = listConfig().settings().startPath()

                // ignore blank start path
                (if (!start.isBlank()) start else null)?.let {
                    setDirectory(FileItems.from(StoragePath(it)))
                }
            }

            // do we have invalid root directory?
            val rootPath = rootDir()?.path()

            // check if root path is valid for given application
            if (!requiredRootPath().isBlank()
                && (rootPath.isNullOrBlank()
                    || !rootPath.startsWith(FileItem
                                    .fromPath(requiredRootPath())!!.path()))) {

                // set root for internal directory
                setDirectory(FileItem.fromPath(requiredRootPath()))
            }
        }
    }

    override fun createItemHandler(): ItemHandlers.Handler {
        return object : ItemHandlers.Handler {
            override fun isSelectable(e: ListItem): Boolean {
                // only file items are handled
                val file = e.data() as? FileItem ?: return false

                // Locked or protected items can still be selected when the settings allow
                // modification.
                return (!e.isLocked() && !file.isProtected()) ||
                        this@FolderListFragment.listConfig()
                                .settings().canModify()
            }

            override fun onItemActions(e: ListItem, v: View) {
                // actions are available only for file items
                if (e.data() !is FileItem) {
                    // Items that are not files open no popup at all.
                    return
                }

                showActions(listAdapter(), v, e)
            }
        }
    }

    /**
     * Show actions menu for passed item.
     * @param root adapter of the list that holds the item
     * @param v anchor view of the menu
     * @param e list item to work with
     */
    private fun showActions(
            root: FileListAdapter,
            v: View,
            e: ListItem) {

        // file of the item
        val rootFolder = e.data() as FileItem

        // create new menu
        ActionPopup(hostActivity(), v).apply {
            val file = rootFolder

            // select
            if (listConfig().canSelect(file)) {
                // Ids 1L and 2L must match the branches of the click handler below.
                addItem(1L,
                        R.string.select,
                        R.drawable.ic_select_all)
            }

            // delete
            if (!file.isProtected()) {
                // Protected files never get a delete entry.
                addItem(2L,
                        R.string.delete,
                        R.drawable.ic_delete)
            }

            // define callback
            setOnItemClickListener { actItem ->
                when (actItem.id) {
                    // select
                    1L -> this@FolderListFragment.select(file)

                    // delete file
                    2L -> {
                        // The file is deleted only after confirmation, then the item is refreshed
                        // in the adapter passed in.
                        ConfirmDialog(hostActivity(), ConfirmDialog.Type.DELETE)
                                .setTitle(file.name())
                                .setOnConfirm { _, _, _ ->
                                    // delete file
                                    fileManager().delete(file.path())

                                    // refresh list
                                    root.refresh(e)

                                    // completed
                                    true
                                }
                                .show()
                    }
                }
                // Every click is reported as handled, including ids with no branch.
                true
            }
        }.show()
    }

    override fun onItemsSelected(items: Array<FileItem>) {
        // check amount of selected file (if any)
        val titleText = if (items.isEmpty()) {
            ""
        } else if (items.size == 1) {
            items.first().name()
        } else {
            // For example, 3 items give the selected_X_files text formatted with 3. No items give
            // an empty title, and one item shows its name.
            ResourceUtils.format(R.string.selected_X_files, items.size)
        }

        // start selection mode
        hostActivity().startSelection(
                SelectionIntents.create(
                        listId(),
                        titleText,
                        items))
    }

    override fun onCreateOptionsMenu(menu: Menu, mInflater: MenuInflater) {
        // auto add default items
        super.onCreateOptionsMenu(menu, mInflater)

        // external dir item
        if (listConfig().settings().startPath().isBlank()) {
            // Offered only while the start path is blank.
            MenuItems.add(
                    menu,
                    hostActivity() as AppActivity,
                    menuIdMoveToExternalDir,
                    ResourceUtils.format(R.string.move_to_X_directory, ExternalDir.name()),
                    R.drawable.ic_folder_root,
                    0)
        }

        // create new directory item
        if (listConfig().settings().canModify()) {
            // Offered only when the settings allow modification.
            MenuItems.add(
                    menu,
                    hostActivity() as AppActivity,
                    menuIdAddDirectory,
                    R.string.add_new_directory,
                    R.drawable.ic_folder_add,
                    0)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Goes to the start path when it is a valid directory, otherwise to
            // DefaultDirs.root(). A null root is passed on as null.
            menuIdMoveToExternalDir -> {
                // check path and value
                val path = if (FileChecks.isValidDir(
                                listConfig().settings().startPath())) {
                    File(listConfig().settings().startPath())
                } else {
                    DefaultDirs.root()
                }

                // move to the directory
                moveToDirectory(path?.let {
                    FileItems.from(it)
                })
                return true
            }
            menuIdAddDirectory -> {
                createNewDirectory()
                return true
            }
        }

        // Ids not handled here go to the base class.
        return super.onOptionsItemSelected(item)
    }
}
