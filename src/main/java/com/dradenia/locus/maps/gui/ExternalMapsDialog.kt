/*
 * Shows a dialog that lists the external map directories and files held by ExternalMapsStorage,
 * and lets the user add a directory through the system picker or remove an entry after confirming.
 * createDialog builds the view and calls getLogTag, which fills the list or shows an info panel.
 * The same method runs again after each add, removal or newly granted storage permission. Each
 * change sets reloadNeeded, and ExternalMapsStorage is refreshed at most once, in onDestroy.
 * Picker results arrive through onActivityResult and settings results through an EventBus
 * ActivityResultEvent, so the fragment is registered on the bus from onAttach to onDestroy.
 */
package com.dradenia.locus.maps.gui

import common.CustomDialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import common.ActivityLauncher2
import o.AppContext
import o.BaseActivity
import common.BitmapLoader
import common.DbManager
import app.DialogBuilder
import o.ErrorLogger
import o.EventBusEvents
import common.ExternalMapsStorage
import o.FabHelper
import o.FragmentUtils
import common.HtmlFormatter
import common.IntentBuilder
import o.LogLevel
import o.LoadingSwitcher

import o.MenuAdapter
import o.MenuListBuilder
import common.Size
import o.SpinnerItem
import common.StorageHelper
import o.ThemeColors
import common.Var
import o.ResourceUtils

import common.Version
import common.applySpan
import o.LogCategories
import app.Logger4

class ExternalMapsDialog : DialogFragmentEx() {

    companion object {
        /**
         * Show dialog.
         * @param act parent activity
         */
        @JvmStatic
        fun show(act: BaseActivity) {
            FragmentUtils.show(ExternalMapsDialog(), act, "DIALOG_TAG_FILE_MAP_DIRECTORIES")
        }
    }

    // parent activity
    private lateinit var act: BaseActivity

    // GUI parts
    private lateinit var flContent: FrameLayout
    private lateinit var loadingSwitcher: LoadingSwitcher

    // manage a flag as a reload needed state
    private var reloadNeeded = false

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // The cast throws if the host is not a BaseActivity.
        act = ctx as BaseActivity
        // Paired with the unregister in onDestroy; without it onEvent would never receive the
        // settings result.
        EventBus.getDefault().register(this)
    }

    override fun createDialog(savedInstanceState: Bundle?): Dialog {
        // create whole GUI
        val vContent = View.inflate(requireContext(), R.layout.view_loading_switcher_rv_fab, null)
        flContent = vContent.findViewById(R.id.frame_layout_container)
        // Switches flContent between the list content and an info panel with an optional action
        // button.
        loadingSwitcher = LoadingSwitcher(vContent, flContent.id)

        // init FAB
        val fab = flContent.findViewById<FloatingActionButton>(R.id.fab).apply {
            setImageResource(R.drawable.ic_add)
            setOnClickListener { startDirectoryPicker() }
        }
        FabHelper.setup(fab)

        // finish dialog
        return CustomDialog.Builder(act, true).apply {
            setTitle(R.string.external_maps, R.drawable.ic_folder_add)
            setView(vContent)
            // Runs only after flContent and loadingSwitcher are assigned above, because it writes
            // into both; the content is filled before the dialog is created.
            getLogTag()
        }.create(DialogBuilder.Sizing.MAX_WH)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (reloadNeeded) {
            // Refreshes the storage only when something was added or removed while the dialog was
            // open.
            ExternalMapsStorage.refresh(act, null)
        }
        EventBus.getDefault().unregister(this)
    }

    /**
     * Load registered external map directories and files and display them, or an info panel
     * if there is nothing to show.
     */
    @SuppressLint("NewApi")
    private fun getLogTag() {
        // When storage is not available, logState shows an explanation panel instead of the list.
        if (!ExternalMapsStorage.isAvailable()) {
            logState()
            return
        }

        // fill list with current maps
        val items = ArrayList<SpinnerItem>().apply {
            // directories
            val curDirs = ExternalMapsStorage.getDirectories()
            if (curDirs.isNotEmpty()) {
                add(SpinnerItem.createHeader(R.string.directories))
                for (curDir in curDirs) {

                    // Every item uses id 0; entries are told apart by the File in data, which the
                    // click handler reads back.
                    add(SpinnerItem(0L).apply {
                        // fill data
                        title = curDir.name
                        setIcon(R.drawable.ic_folder)

                        // add warning
                        if (!DbManager.isValid(curDir)) {
                            val str = ResourceUtils.getS(R.string.invalid_value)
                            subtitle = str.applySpan(color = ThemeColors.colorWarning)
                        }

                        // add description
                        description = HtmlFormatter.format("${curDir.parent!!},&nbsp;&nbsp;" +
                                "<b>${ResourceUtils.getS(R.string.files)}</b>: ~${DbManager.countFiles(curDir)}")

                        data = curDir
                    })
                }
            }

            // files
            val curItems = ExternalMapsStorage.getFiles()
            if (curItems.isNotEmpty()) {
                add(SpinnerItem.createHeader(R.string.files))

                for (curFile in curItems) {

                    add(SpinnerItem(0L).apply {
                        title = curFile.name
                        // The non-null assertion throws for a file whose path has no parent.
                        description = curFile.parent!!
                        setIcon(BitmapLoader.getIcon(curFile.name, Size.IMAGE24))
                        data = curFile
                    })
                }
            }
        }

        // display content
        if (items.size > 0) {
            MenuListBuilder(act) {
                setItems(items)
                reset()

                setShowIcons(true)
                setItemMenuListener(object : MenuAdapter.ItemMenuListener {
                    override fun onItemLongClick(item: SpinnerItem): Boolean {
                        // Long clicks are consumed and do nothing.
                        return true
                    }

                    override fun onItemClick(item: SpinnerItem, v: View) {
                        // A header or any item without a File in data logs error 11501 and opens
                        // no menu.
                        val targetFile = item.data as File?
                        if (targetFile == null) {
                            ErrorLogger.log(11501, "invalid file object")
                            return
                        }

                        PopupMenuEx(act, v).apply {
                            addItem(1L, R.string.remove, R.drawable.ic_delete) {
                                confirmRemove(targetFile)
                                true
                            }
                            show()
                        }
                    }
                })

            }.attach(flContent, R.id.recycler_view)
            loadingSwitcher.showContent()

        } else {
            loadingSwitcher.showInfo(
                icon = R.drawable.var_panel_info_empty_01,
                title = ResourceUtils.getS(R.string.nothing_here_yet),
                summary = ResourceUtils.getSwithImage(R.string.tap_X_to_add_folder_maps, R.drawable.ic_add))
            // The empty panel's action opens the same picker as the FAB, so adding is still
            // possible when the list is empty.
            loadingSwitcher.setAction(0, R.drawable.ic_add) {
                startDirectoryPicker()
            }
        }
    }

    private fun logState() {
        // Where storage management is available, the button opens settings with request code
        // 11015, which onEvent checks on return; otherwise the panel explains moving the maps.
        if (StorageHelper.isManageStorageAvailable()) {
            loadingSwitcher.showInfo(
                icon = R.drawable.var_panel_info_empty_01,
                title = ResourceUtils.getS(R.string.file_manager_storage_manager_external_maps),
                summary = ResourceUtils.getS(
                    R.string.file_manager_storage_manager_external_maps_desc_X, Version.getAppName())
            )

            loadingSwitcher.setAction(0, R.drawable.ic_settings) {
                StorageHelper.openSettings(act, 11015)
            }
        } else {
            loadingSwitcher.showInfo(
                icon = R.drawable.var_panel_info_empty_01,
                title = ResourceUtils.getS(R.string.file_manager_move_external_maps_info),
                summary = ResourceUtils.getS(R.string.file_manager_move_external_maps_info_desc)
            )

            // add action for manual
            AppContext.get().actions.getAction(105)?.let {
                // The manual button is added only when action 105 exists.
                loadingSwitcher.setAction(0, R.drawable.ic_manual) {
                    AppContext.get().actions.execute(act, it)
                }
            }
        }
    }

    /**
     * Start operating system directory picker window.
     */
    private fun startDirectoryPicker() {
        // Request code 12042 must match the check in onActivityResult; the picker asks for a
        // writable local folder.
        IntentBuilder(12042, intArrayOf(0)).apply {
            setWritable(true)
            setLocal(true)
            setFolder(true)
            setTag("SK_MAPS")
        }.start(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger4.d("onActivityResult($requestCode, $resultCode, $data)")

        // process correct request code
        if (requestCode == 12042) {
            val parser =
                ActivityLauncher2.ActivityResultParser(resultCode, data)
            // Only a successful result is passed on, and reloadNeeded is set only when
            // handleResult reports true.
            if (parser.isOk) {
                if (ExternalMapsStorage.handleResult(parser.uri)) {
                    reloadNeeded = true
                }
            }
            // The list is rebuilt whatever the result, including a cancelled picker.
            getLogTag()
        } else {
            // Other request codes go to the default handling.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Confirm remove.
     * @param file file to remove.
     */
    private fun confirmRemove(file: File?) {
        // Without a BaseActivity host no confirmation is shown and an error is logged.
        if (activity == null || activity !is BaseActivity) {
            Logger4.e(null, "clickDeleteRecord($file), incorrect current activity")
            return
        }

        // ask user for confirmation
        DialogBuilder((activity as BaseActivity?)!!, DialogBuilder.DialogType.REMOVE).apply {
            // The non-null assertion throws if a null file is passed in.
            setMessage(file!!.name)
            setPositiveButton(DialogBuilder.OnClickListener { dialog, _, _ ->
                // probably user wants to remove this file
                if (file.exists()) {
                    // check if file is a directory or not
                    if (file.isFile) {
                        // An existing file is passed under the files key and an existing directory
                        // under the directories key.
                        ExternalMapsStorage.setFile("KEY_S_MISC_FILES_MAPS", file)
                    } else {
                        ExternalMapsStorage.setFile("KEY_S_MISC_DIRS_MAPS", file)
                    }

                } else { // file not exists, remove it according both types
                    // A missing path can't be classed by isFile, so it is passed under both keys.
                    ExternalMapsStorage.setFile("KEY_S_MISC_FILES_MAPS", file)
                    ExternalMapsStorage.setFile("KEY_S_MISC_DIRS_MAPS", file)
                }
                // The dialog's list is rebuilt at once, while the storage refresh waits for
                // onDestroy.
                reloadNeeded = true
                getLogTag()

                // finish here
                return@OnClickListener true
            })
        }.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NewApi")
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // debug log for the file manager module
        val logModule = LogCategories.fileManager
        val logTag = Logger4.callerTag(-1)
        val error: Throwable? = null
        // The message is logged only when the file manager category's minimum priority is at or
        // below DEBUG.
        if (logModule.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(error, logModule.tagPrefix + logTag, "onEvent($event)")
        }

        // 11015 is the code passed to openSettings in logState; the list is rebuilt only if
        // permission is now granted.
        if (event.requestCode == 11015) {
            if (StorageHelper.isPermissionGranted()) {
                reloadNeeded = true
                getLogTag()
            }
        }
    }
}
