/*
 * Decides which items of a waypoint or track folder get loaded, offering the previously loaded
 * items, all items or, for waypoints, a saved filter when nothing from the folder is loaded yet.
 * The ids of loaded items are kept per folder as Base64 text in KeyValueStore: saveVisibleIds
 * writes them and loadVisibleIds reads them back, and an empty string means there is no saved
 * selection. The loading itself runs in a GroupCallback hosted by a ProgressDialog. Cancels and
 * failed loads post a StateChanged event on the default EventBus so that listeners refresh. The
 * dialog entry point serves WaypointsManager and the popup entry point serves TracksManager.
 */
package app
import org.greenrobot.eventbus.EventBus
import o.ResourceUtils

import o.CustomActivity

import android.view.View
import com.dradenia.locus.core.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.ArrayList
import o.LogCategory
import o.LogFormatter
import o.LogLevel

object FolderVisibilityManager {

    /**
     * Entry point for waypoint folders. Comparing the count already in storage with the folder
     * total selects one of three paths: ask the user, load everything directly, or save or clear
     * the selection and then reload.
     */
    fun showFilterDialog(activity: CustomActivity, folderId: Long) {
        val instance = WaypointsManager.getInstance()

        val inVisible = instance.storage().getCount(folderId)
        val inTotal = instance.folderState.getTotalCount(folderId)
        // we don't use this folder yet
        if (inVisible == 0) {

            // load all filters
            val filters = FilterStorage().loadFilters()

            // load previously visible items.
            val ids = instance.loadVisibleIds(folderId)

            // The chooser appears only when there is something to choose beyond showing
            // everything, either a saved selection or at least one filter.
            if (ids.size() > 0 ||  filters.isNotEmpty()) {
                val items = ArrayList<ChoiceItem>()

                // fill all filters
                if (ids.size() > 0) {
                    // Fixed ids 1 and 2 mark the two built-in actions, while each filter entry
                    // gets id 0, which handleChoice sends to its filter branch.
                    items.add(ChoiceItem(1L).apply {
                        setTitle(R.string.show_previous)
                    })
                }
                items.add(ChoiceItem(2L).apply {
                    setTitle(R.string.show_all)
                })
                if (filters.isNotEmpty()) {
                    items.add(ChoiceItem.header(R.string.filters))
                    for (filter in filters) {
                        items.add(ChoiceItem(0L).apply {
                            setTitle(filter.name)
                            setFilter(filter)
                        })
                    }
                }

                // show filters dialog
                DialogItemChooser.showItemsDialog(
                    DialogItemChooser.Builder(activity, true).setTitle(R.string.select),
                    items
                ) { item ->
                    handleChoice(activity, instance, folderId, ids, item)
                }
                return
            } else {
                // ids are empty and there is nothing to filter - show whole
                // folder content
                showFolderList(activity, instance, folderId, 1)
            }
        } else {

            // we already have loaded elements, but they are not all
            if (inVisible < inTotal) {
                // With some but not all items loaded, for example 3 of 10, those 3 ids are saved
                // so that a later "show previous" can restore them. With all 10 loaded, the saved
                // selection is cleared so that the option is not offered next time.
                saveVisibleIds(instance, folderId)
            } else {
                reloadFolder(instance, folderId)
            }
            // Type 2 asks the manager to reload the folder rather than load it from scratch.
            showFolderList(activity, instance, folderId, 2)
            return
        }
    }

    private fun handleChoice(activity: CustomActivity, instance: WaypointsManager,
                             folderId: Long, ids: LongArrayList, item: ChoiceItem): Boolean {
        // Id 1 loads only the saved ids, id 2 loads the whole folder, and any other id is treated
        // as a filter entry.
        when (item.id) {
            1L -> {
                showFolderList(activity, instance, folderId, 1, ids)
            }
            2L -> {
                showFolderList(activity, instance, folderId, 1)
            }
            else -> {
                // Relies on every non-built-in entry carrying an ItemFilter, which
                // showFilterDialog sets on each entry with id 0.
                applyFilter(activity, instance, folderId, item.filter!! as ItemFilter)
            }
        }
        // Returning true reports the choice as handled to the dialog callback.
        return true
    }

    /**
     * Marks each item of the folder visible or hidden according to the filter, in a progress
     * dialog, then opens the screen unless the user cancelled.
     */
    private fun applyFilter(activity: CustomActivity, instance: WaypointsManager, folderId: Long, filter: ItemFilter) {
        // create processing class
        val processThread = object : GroupCallback() {
            // The progress size is the folder's total item count, matching one step per item
            // checked.
            override val sizeFilterValues: Int
                get() = instance.folderState.getTotalCount(folderId)
            override val isCallbackFinish: Boolean
                get() = true
            override val isToolbarAnimated: Boolean
                get() = false
            override fun process(extractor: ProgressHandler) {
                // go through all items and compare with filter
                val idsAll = instance.loadIds(folderId)
                // The marked-state set is loaded once and shared by every setVisible and setHidden
                // call in the loop.
                val idsMarked = instance.loadState(folderId, true)
                for (item in idsAll) {
                    if (filter.matches(item)) {
                        ItemVisibility.setVisible(instance, item.id, folderId, idsMarked)
                    } else {
                        ItemVisibility.setHidden(instance, item.id, folderId, idsMarked)
                    }
                }

                // show items if needed
                if (isCanceled) {
                    // A cancelled run may have changed only some items, so listeners are told to
                    // refresh instead of the screen being opened.
                    instance.postStateChanged(folderId)
                } else {
                    ScreenLauncher.start(activity)
                }
            }

            override fun onCancel() {
                instance.postStateChanged(folderId)
            }
        }

        // start background filter operation
        val dialog = ProgressDialog().apply {
            setProcessInterface(processThread)
        }
        DialogUtils.showDialog(activity, dialog, "DIALOG_TAG_HANDLE_WAYPOINTS")
    }

    /**
     * Runs the folder load in a progress dialog. Type 1 loads items, limited to markIds when they
     * are given, and type 2 reloads. Any other type loads nothing and counts as success.
     */
    private fun showFolderList(activity: CustomActivity, instance: ItemsManager<*>,
            folderId: Long, type: Int, markIds: LongArrayList? = null) {
        // create process thread
        val processThread = object : GroupCallback() {
            override val sizeFilterValues: Int
                get() = instance.folderState.getTotalCount(folderId)
            override val isCallbackFinish: Boolean
                get() = true
            override val isToolbarAnimated: Boolean
                get() = false
            override fun process(extractor: ProgressHandler) {
                // Starts as true so that an unhandled type never triggers the failure refresh.
                var result = true

                // load items, optionally only the previously visible ones
                if (type == 1) {
                    result = (if (markIds == null) {
                        instance.loadItems(folderId, ItemsManager.LoadMode.LOAD_ALL, extractor, null)
                    } else {
                        // ONLY_FILTER limits loading to the ids passed in, here the selection
                        // saved earlier.
                        instance.loadItems(folderId, ItemsManager.LoadMode.ONLY_FILTER, extractor, markIds)
                    })

                   // reload items of the folder
                } else if (type == 2) {
                    result = instance.reloadItems(
                        folderId, handler = extractor
                    )
                }

                // refresh state if loading failed
                if (!result) {
                    // The failure event is posted from the UI thread.
                    activity.runOnUiThread {
                        instance.postStateChanged(folderId)
                    }
                }
            }

            override fun onCancel() {
                instance.postStateChanged(folderId)
            }
        }

        // start background load operation
        val dialog = ProgressDialog().apply {
            setProcessInterface(processThread)
        }
        DialogUtils.showDialog(activity, dialog, "DIALOG_TAG_HANDLE_WAYPOINTS")
    }

    /**
     * Track counterpart of showFilterDialog, using a popup menu anchored to vAnchor. It has no
     * filter entries, so the menu appears only when a saved selection exists.
     */
    fun showFilterPopup(activity: CustomActivity, vAnchor: View, folderId: Long) {
        val instance = TracksManager.getInstance()

        // check count of items in this folder and possibility to filter items
        val inVisible = instance.storage().getCount(folderId)
        val inTotal = instance.folderState.getTotalCount(folderId)

        // we don't use this folder yet
        if (inVisible == 0) {
            // load previously visible items.
            val ids = instance.loadVisibleIds(folderId)
            if (ids.size() > 0) {
                // create popup menu
                PopupMenuHelper(activity, vAnchor).apply {
                    // fill all filters
                    addItem(1L, ResourceUtils.getString(R.string.show_previous))
                    addItem(2L, ResourceUtils.getString(R.string.show_all))

                    // handle selected item
                    setOnItemSelected { item ->
                        when (item.id.toInt()) {
                            // Same action ids as the waypoint dialog: 1 restores the saved ids and
                            // 2 loads everything.
                            1 -> showFolderList(activity, instance, folderId, 1, ids)
                            2 -> showFolderList(activity, instance, folderId, 1)
                        }
                        true
                    }
                    show()
                }
            } else {
                // ids are empty and there is nothing to filter - show whole
                // folder content
                showFolderList(activity, instance, folderId, 1)
            }
        } else {
            // we already have loaded elements, but they are not all
            if (inVisible < inTotal) {
                saveVisibleIds(instance, folderId)
            } else {
                reloadFolder(instance, folderId)
            }
            showFolderList(activity, instance, folderId, 2)
        }
    }

    private fun ItemsManager<*>.postStateChanged(id: Long) {
        // Events carry the manager itself and the folder id, so listeners can tell waypoint and
        // track folders apart.
        EventBus.getDefault().post(FolderEvents.StateChanged(this, id))
    }

    /**
     * Returns the saved ids, or an empty list when nothing is stored. If decoding fails partway,
     * it returns the ids read so far, because the exception is only logged.
     */
    private fun ItemsManager<*>.loadVisibleIds(folderId: Long): LongArrayList {
        val ids = LongArrayList()
        var dis: DataInputStream? = null
        try {
            // get folder key
            val key = folderKey(this, folderId)
            // Any copy of the key in the legacy store is removed, so only the current store holds
            // the selection.
            if (KeyValueStore.getLegacy().contains(key)) {
                KeyValueStore.getLegacy().remove(key)
            }

            // load folder from preferences
            val data = KeyValueStore.getInstance().getString(key, "")
            // An empty value, as written by reloadFolder or present before any save, means no
            // selection and skips decoding.
            if (data.isEmpty()) {
                return ids
            }

            // read id's
            val decoded = Base64Codec.decode(data)
            dis = DataInputStream(ByteArrayInputStream(decoded))
            // The layout is a 4-byte count followed by that many 8-byte longs, so two ids take 4 +
            // 16 = 20 bytes before encoding.
            val sizeTotal = dis.readInt()
            for (i in 0 until sizeTotal) {
                ids.add(dis.readLong())
            }
        } catch (e: Exception) {
            // Logging happens only when the default category allows ERROR priority.
            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(config, null), "storeFolderVisibleState($this, $folderId)")
            }
        } finally {
            // The stream is null when the failure happened before it was opened, so closing is
            // skipped then.
            if (dis != null) {
                StreamUtils.closeQuietly(dis)
            }
        }

        return ids
    }

    /**
     * Encodes the ids currently in storage for the folder in the layout that loadVisibleIds
     * expects and stores the result under the folder key. Failures are only logged.
     */
    fun saveVisibleIds(instance: ItemsManager<*>, folderId: Long) {
        var dos: DataOutputStream? = null
        try {
            // write id's to data output stream
            val baos = ByteArrayOutputStream()
            dos = DataOutputStream(baos)
            val ids = instance.storage().getIds(folderId)
            // The count is written first so that the reader knows how many longs follow.
            dos.writeInt(ids.size())
            val sizeTotal = ids.size()
            for (i in 0 until sizeTotal) {
                dos.writeLong(ids.get(i))
            }
            dos.flush()

            // transform into string and store into preferences
            KeyValueStore.getInstance().putString(
                folderKey(instance, folderId),
                Base64Codec.encode(baos.toByteArray())
            )
        } catch (e: Exception) {
            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(config, null), "storeFolderVisibleState($instance, $folderId)")
            }
        } finally {
            if (dos != null) {
                StreamUtils.closeQuietly(dos)
            }
        }
    }

    private fun reloadFolder(instance: ItemsManager<*>, folderId: Long) {
        // Stores an empty string rather than removing the key, which loadVisibleIds reads back as
        // an empty selection.
        KeyValueStore.getInstance().putString(folderKey(instance, folderId), "")
    }

    /**
     * Each manager type gets its own key per folder, so folder 7 maps to
     * KEY_FOLDER_ID_WAYPOINTS_LOADED_7 for waypoints and to KEY_FOLDER_ID_TRACKS_LOADED_7 for
     * tracks.
     */
    private fun folderKey(instance: ItemsManager<*>, folderId: Long): String {
        when (instance) {
            is WaypointsManager -> {
                return "KEY_FOLDER_ID_WAYPOINTS_LOADED_$folderId"
            }

            is TracksManager -> {
                return "KEY_FOLDER_ID_TRACKS_LOADED_$folderId"
            }
        }
        return ""
    }
}
