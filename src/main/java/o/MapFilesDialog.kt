/*
 * Lists the map directories and single map files known to MapFolderManager, lets the user add more
 * through a multi-select file picker, and removes entries through a per-item popup and a
 * confirmation dialog. If the manager is not ready, storage-permission guidance is shown instead
 * of the list. Each accepted picker result, removal or granted storage permission sets
 * needsRefresh and rebuilds the view through updateContent. The refresh itself is deferred to
 * onDestroy, which calls MapFolderManager.requestPermission, and EventBus registration spans
 * onAttach to onDestroy.
 */
package o

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import o.StateText.BaseButton
import o.StateText.EmptyState
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import app.Logger4
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe as EventSubscriber
import app.AppEvents

/**
 * Dialog that lists directories and files with external maps.
 */
class MapFilesDialog : BaseDialogFragment() {

    // references
    private lateinit var baseActivity: BaseActivity
    private lateinit var switcher: ContentSwitcher
    private lateinit var containerLayout: FrameLayout

    /**
     * Set when the list of map directories or files was changed, so the change is applied
     * once the dialog is destroyed.
     */
    private var needsRefresh = false

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // The cast throws if the host is not a BaseActivity, so the dialog can only be attached to
        // one.
        baseActivity = activity as BaseActivity
        // Paired with the unregister in onDestroy; while registered, onEvent receives StorageEvent
        // on the main thread.
        EventBus.getDefault().register(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // create main content
        val root = View.inflate(requireContext(), R.layout.view_loading_switcher_rv_fab, null)
        containerLayout = root.findViewById(R.id.frame_layout_container)

        // set content switcher
        switcher = ContentSwitcher(root, containerLayout.id)

        // set floating action button
        val fab = containerLayout.findViewById<FloatingActionButton>(R.id.fab)
        fab.setImageResource(R.drawable.ic_add)
        fab.setOnClickListener { startFilePicker() }
        fab.applyInsets()

        // create dialog
        val builder = CustomDialog.Builder(baseActivity, true)
        builder.addItem(R.string.external_maps, R.drawable.ic_folder_add)
        builder.setView(root)

        // update content and show dialog
        updateContent()
        return builder.build(CustomDialog.Size.MAX_WH)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deferring the refresh to destruction turns several additions or removals into a single
        // requestPermission call.
        if (needsRefresh) {
            MapFolderManager.requestPermission(baseActivity, null)
        }
        EventBus.getDefault().unregister(this)
    }

    /**
     * Update dialog to current state.
     */
    private fun updateContent() {
        // The early return skips list building entirely until the manager becomes ready.
        if (!MapFolderManager.isReady()) {
            showStorageState()
            return
        }

        val directories = MapFolderManager.directories()
        val files = MapFolderManager.files()
        val items = ArrayList<ListItem>()

        if (directories.isNotEmpty()) {
            items.add(ListItem.header(R.string.directories))
            for (file in directories) {
                // The File is stored in the item's tag, which the click listener reads back to
                // know what to remove.
                items.add(ListItem(0L).also {
                    it.title = file.name
                    it.icon = R.drawable.ic_folder
                    // Invalid directories stay in the list but get a description styled in the
                    // error colour.
                    if (!MapManager.isValid(file)) {
                        val desc = Lang.get(R.string.invalid_value)
                        it.description = desc.style(color = ColorPalette.error())
                    }
                    // The non-null assertion throws for a path without a parent.
                    val pathMaps = file.parent!!
                    // For a directory in /sdcard with formatted size S, this yields
                    // "/sdcard,&nbsp;&nbsp;<b>Files</b>: ~S", which fromHtml renders with a bold
                    // label.
                    val subtitle = "$pathMaps,&nbsp;&nbsp;<b>" + Lang.get(R.string.files) +
                            "</b>: ~" + MapManager.formatSize(file)
                    it.subtitle = HtmlUtils.fromHtml(subtitle)
                    it.tag = file
                })
            }
        }

        if (files.isNotEmpty()) {
            items.add(ListItem.header(R.string.files))
            for (file in files) {
                items.add(ListItem(0L).also {
                    it.title = file.name
                    it.subtitle = file.parent!!
                    // The icon is picked from the file name, unlike directories, which always use
                    // the folder icon.
                    it.icon = IconResolver.forName(file.name, FileTypeScanner.ITEM)
                    it.tag = file
                })
            }
        }

        // Headers are only added for non-empty groups, so the list is empty only when both
        // directories and files are empty.
        if (items.size > 0) {
            ItemListAdapter(baseActivity) {
                it.setItems(items)
                it.rebuild()
                it.isSelectable = true
                it.setItemClickListener(object : BaseListAdapter.ItemClickListener {
                    override fun isClickable(item: ListItem) = true

                    override fun onItemClick(item: ListItem, view: View) {
                        // An item without a File tag is reported with code 11501 and the click is
                        // ignored.
                        val file = item.tag as File? ?: run {
                            ErrorReporter.report(11501, "invalid file object")
                            return
                        }

                        val action = ActionPopup(baseActivity, view).also {
                            // The lambda returns true after starting the confirmation for this
                            // file.
                            it.addAction(1L, R.string.remove, R.drawable.ic_delete) {
                                clickDeleteRecord(file)
                                true
                            }
                        }
                        action.show()
                    }
                })
            }.attachTo(containerLayout, R.id.recycler_view)
            switcher.showContent()
        } else {
            // empty
            switcher.showEmpty(
                    R.drawable.ill_empty,
                    EmptyState(R.string.nothing_here_yet),
                    EmptyState(R.string.tap_X_to_add_folder_maps, BaseButton.Button(R.drawable.ic_add)))
            // The empty state offers the same action as the floating button.
            switcher.setAction(0, R.drawable.ic_add) { startFilePicker() }
        }
    }

    private fun showStorageState() {
        // With permission but no ready manager, the user is pointed to the storage-manager
        // settings using request code 11016, which onEvent later matches.
        if (StorageHelper.hasPermission()) {
            switcher.showEmpty(
                    R.drawable.ill_empty,
                    EmptyState(R.string.file_manager_storage_manager_external_maps),
                    EmptyState(R.string.file_manager_storage_manager_external_maps_desc_X,
                               BaseButton.Link(HelpLinks.storageManager())))
            switcher.setAction(0, R.drawable.ic_settings) {
                StorageHelper.openSettings(baseActivity, 11016)
            }
        } else {
            switcher.showEmpty(
                    R.drawable.ill_empty,
                    EmptyState(R.string.file_manager_move_external_maps_info),
                    EmptyState(R.string.file_manager_move_external_maps_info_desc))
            // Without permission, a manual action is added only if the helper finds entry 105; a
            // null result leaves no action.
            val manual = AppContext.components().helper().find(105)
            manual?.also {
                switcher.setAction(0, R.drawable.ic_manual) {
                    AppContext.components().helper().show(baseActivity, manual)
                }
            }
        }
    }

    /**
     * Start file picker activity.
     */
    private fun startFilePicker() {
        // prepare storage root and start file picker
        val rootDir = intArrayOf(0)
        // Request code 12042 is matched in onActivityResult; directories and files can both be
        // picked, several at once.
        val frb = FilePickerRequest(12042, rootDir).also {
            it.allowDirectories = true
            it.allowFiles = true
            it.multiSelect = true
            it.requestTag = "SK_MAPS"
        }
        frb.show(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger4.d("onActivityResult($requestCode, $resultCode, $data)")
        // Results with any other request code are passed to the superclass.
        if (requestCode == 12042) {
            // process result
            val res = ResultHelper.ActivityResultWrapper(resultCode, data)
            if (res.isOk) {
                // needsRefresh is set only when processResult returns true, but the content is
                // rebuilt even after a cancelled pick.
                if (MapFolderManager.processResult(res.data)) {
                    needsRefresh = true
                }
            }

            // update dialog content
            updateContent()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Process click on delete custom item, if needed.
     * @param file file or directory to remove
     */
    private fun clickDeleteRecord(file: File) {
        (activity as? BaseActivity)?.also {
            val name = file.name
            ConfirmDialog(it, ConfirmDialog.Type.REMOVE)
                    .setTitle(name)
                    .setOnConfirm { _, _, _ ->
                        if (file.exists()) {
                            if (file.isFile) {
                                MapFolderManager.removeFromSettings("KEY_S_MISC_FILES_MAPS", file)
                            } else {
                                MapFolderManager.removeFromSettings("KEY_S_MISC_DIRS_MAPS", file)
                            }
                        } else {
                            MapFolderManager.removeFromSettings("KEY_S_MISC_FILES_MAPS", file)
                            MapFolderManager.removeFromSettings("KEY_S_MISC_DIRS_MAPS", file)
                        }

                        // Runs only after the user confirms, so a cancelled confirmation changes
                        // nothing.
                        needsRefresh = true
                        updateContent()
                        true
                    }
                    .show()
        } ?: run {
            Logger4.e(null, "clickDeleteRecord($file), incorrect current activity")
        }
    }

    @Suppress("unused")
    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppEvents.StorageEvent) {
        Logger4.d("onEvent($event)")

        // Only the event for the settings request started in showStorageState is handled, and the
        // content refreshes only if storage access is now allowed.
        if (event.code == 11016) {
            if (StorageHelper.isAllowed()) {
                needsRefresh = true
                updateContent()
            }
        }
    }

    companion object {

        const val ITEM_LIMIT = 8

        /**
         * Show this dialog.
         */
        fun show(fm: DialogHost) {
            val dialog = MapFilesDialog()
            // The tag string identifies this dialog to DialogUtils.show.
            DialogUtils.show(dialog, fm, "DIALOG_TAG_FILE_MAP_DIRECTORIES")
        }
    }
}
