package com.dradenia.locus.features.fileBrowser.pages

import common.CustomDialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import common.ActivityLauncher2
import app.DialogBuilder
import o.ErrorLogger
import common.LoadState
import common.MapEventBuilder
import o.MenuAdapter
import o.ResourceStrings
import o.SpinnerItem
import o.ResourceUtils

import common.StorageEntry
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * UI page is for displaying files from a remote storage.
 */
class StorageRemoteFragment : ADataFragment() {

    private val addDirectoryItemId = 1002L

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // Registration here must pair with unregistering in onDetach. EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        // Bound to the fragment view's lifecycle, so the observer is removed when the view is
        // destroyed.
        model.data.observe(viewLifecycleOwner) { onLoadState(it) }
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Update UI according to given load state.
     */
    private fun onLoadState(state: LoadState<Array<StorageEntry>>) {
        // Success is ignored here. Ready launches the entries with the first entry's name as
        // title, or null when there are none.
        if (state is LoadState.Success) {
            // do not care about success, displaying main success result
        } else if (state is LoadState.Ready) {
            ActivityLauncher2.createIntent(dataSource, state.value.firstOrNull()?.name, state.value).also {
                act.launchIntent(it)
            }
        } else if (state is LoadState.Error) {
            switchLoadingState { showError(state.error) }
        } else if (state is LoadState.Loading) {
            switchLoadingState { setLoading() }
        }
    }

    override fun onEntriesSelected(entries: Array<StorageEntry>) {
        // directory navigation is local only option
        if (entries[0].isLocal) {
            ActivityLauncher2.createIntent(dataSource, entries.firstOrNull()?.name, entries).also {
                act.launchIntent(it)
            }
            return
        }

        // prepare dialog message
        val message = if (entries.size > 5) {
            ResourceUtils.getS(R.string.selected_X_files, entries.size)
        } else {
            StringBuilder().apply {
                append(ResourceUtils.getS(R.string.files))
                append(":")
                entries.forEach {
                    append("\n")
                    append("\t")
                    append(it.name)
                }
            }.toString()
        }
        CustomDialog.Builder(act, false).apply {
            configure(ResourceUtils.getS(R.string.download_and_import_selected_files), message, false)
            setPositiveButton(R.string.download, object : CustomDialog.OnClickListener {
                override fun onClick(dialog: CustomDialog, v: View, which: Int): Boolean {
                    // The whole selection is downloaded only after the user confirms. Cancel does
                    // nothing.
                    model.download(factory, entries)
                    return true
                }
            })
            setNegativeButton(R.string.cancel, CustomDialog.DISMISS)
        }.show()
    }

    override fun fillItems(items: MutableList<SpinnerItem>) {
        // skip if not enabled
        if (!factory.config.isEnabled) {
            return
        }

        // add directory
        if (actModel.storage.canAddDirectory) {
            items.add(SpinnerItem(addDirectoryItemId) {
                setTitle(R.string.add_new_directory)
                setIcon(R.drawable.ic_folder_add)
            })
        }
    }

    override fun getItemSelectionListener(): MenuAdapter.ItemMenuListener? =
            object : MenuAdapter.ItemMenuListener {
                override fun canShowMenu(item: SpinnerItem): Boolean {
                    // The menu is offered only for local entries that can be selected.
                    return (item.payload as? StorageEntry)?.let { entry ->
                        entry.isLocal && actModel.isSelectable(entry)
                    } ?: false
                }

                override fun showMenu(item: SpinnerItem, view: View) {
                    (item.payload as? StorageEntry)?.let { showPopup(view, it) }
                }
            }

    /**
     * Show popup menu whe user long-select any of items.
     */
    private fun showPopup(
            view: View,
            origItemEntry: StorageEntry
    ) {
        PopupMenuEx(act, view).apply {
            // select
            if (actModel.isSelectable(origItemEntry)) {
                addItem(1, R.string.select, R.drawable.ic_select_all)
            }

            // set click listener
            setFilter {
                when (it.id) {
                    1L -> {
                        openEntry(origItemEntry)
                    }
                }
                true
            }

            show()
        }
    }

    override fun onItemSelected(id: Long) {
        when (id) {
            addDirectoryItemId -> showAddDirectoryDialog()
        }
    }

    /**
     * Receives results of storage operations posted on the event bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MapEventBuilder.Event) {
        Logger4.d("onEvent($event)")

        // check if operation was success
        if (event.data.isValid) {
            // operation went success, we can reload current list of files
            loadData()
        } else {
            // The error is shown first, then replaced by a long retry prompt whose action reloads
            // the list.
            switchLoadingState { showError(event.message) }
            switchLoadingState { setRetry(ErrorLogger.Duration.LONG) { loadData() } }
        }
    }

    /**
     * The storage's sign-in task ended (FileBrowser.onCustomTaskDone): on success the list is
     * loaded, else the task's message is shown.
     */
    fun onTaskDone(resultCode: Int, resultMsg: String?) {
        if (view == null) return
        if (resultCode == 0) loadData() else switchLoadingState { showError(resultMsg) }
    }

    companion object {

        /**
         * Create new instance of page fragment
         * @param dataSource storage data source
         * @return instance of new fragment
         */
        fun newInstance(dataSource: Int): StorageRemoteFragment {
            return StorageRemoteFragment().apply {
                this.dataSource = dataSource
                // Remote storage never uses a custom root, so it is always empty.
                customStorageRoot = ""
            }
        }
    }
}
