/*
 * Lists the available map entries as a checkable list in a custom dialog and writes each entry's
 * checked state back to its online map provider's visibility. onCreateDialog prepares the entries,
 * builds the list with a builder that reports item changes, and adds a tools button whose popup
 * menu checks or unchecks every entry at once. Both single changes and bulk changes go through
 * applyItemState, which skips the reserved id, updates the provider and refreshes the cancellable
 * task.
 */
package o

import common.CustomDialog
import o.BaseDialogFragment as BaseDialog
import o.EntryListBuilder as DialogBuilder

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx

/**
 * Dialog responsible for simple loading of available map list.
 */
class AvailableMapsDialog : BaseDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Create local variables for creation.
        val availableEntries = MapProviderRegistry.mapEntries(false).also { entries ->
            entries.forEach {
                // Entries whose tag is not an OnlineMapProvider are left as they come; provider
                // entries become checkable, and their checked state starts from the provider's
                // current visibility.
                val p = it.tag() as? OnlineMapProvider ?: return@forEach
                it.isCheckable = true
                it.isEnabled = p.isVisible()
            }
        }
        val onContentCreateListener = { builder: DialogBuilder ->
            // Set items.
            builder.setItems(availableEntries)
            builder.setListener(object : MessagePort.Listener {
                override fun onMessage(
                        sender: MessagePort,
                        item: MapEntry, newState: Int) {
                    // The new state is read from item.isEnabled, which the list has already
                    // updated, rather than from newState.
                    applyItemState(item, item.isEnabled)
                }
            })
            builder.show()
        }

        // layout() returns a pair: the content view shown in the dialog and the RecyclerView that
        // bulk selection must notify.
        val result = DialogBuilder(requireActivity(), onContentCreateListener).layout()
        val view = result.first
        val recycler = result.second
        return with(CustomDialog.Builder(requireContext(), true)) {
            setTitle(R.string.available_maps)
            setButton(R.drawable.ic_tools) { _, anchorView, _ ->
                addSelectionActions(availableEntries, recycler, anchorView)
            }
            setView(view)
            build()
        }
    }

    private fun addSelectionActions(availableEntries: List<MapEntry>, recycler: RecyclerView, anchorView: View): Boolean {
        val menu = PopupMenuEx(requireActivity(), anchorView)
        menu.addItem(1L, R.string.select_all, R.drawable.ic_select_all)
        menu.addItem(2L, R.string.deselect_all, R.drawable.ic_deselect)
        // Id 1 checks every entry and id 2 unchecks every entry; the lambda always returns true.
        menu.addAction { action ->
            when (action.id) {
                1L -> {
                    updateSelection(availableEntries, recycler, true)
                }
                2L -> {
                    updateSelection(availableEntries, recycler, false)
                }
            }
            true
        }
        menu.show()
        return false
    }

    override fun onFullyLoaded() {
        super.onFullyLoaded()
        // The task is started only when the current cancellable is a CancellableTask.
        if (Tasks.cancellable() is CancellableTask) {
            (Tasks.cancellable() as CancellableTask).execute()
        }
    }

    private fun applyItemState(item: MapEntry, enabled: Boolean) {
        // Skip entry with reserved id.
        if (item.id() == -9223372036854775807L) {
            return
        }

        (item.tag() as OnlineMapProvider).setVisible(enabled)
        // After each visibility change, CancellableTask.refresh() is called.
        CancellableTask.refresh()
    }

    /**
     * Update selection for all available entries based on incoming parameter.
     *
     * @param select `true` if all entries should be enabled, or `false` if all
     * entries should be disabled.
     */
    private fun updateSelection(availableEntries: List<MapEntry>, recycler: RecyclerView, select: Boolean) {
        availableEntries.forEachIndexed { index, item ->
            // Skip entry with reserved id.
            if (item.id() == -9223372036854775807L) {
                return@forEachIndexed
            }

            // Only entries whose state differs from the target are changed, so each changed row
            // gets exactly one notifyItemChanged. For example, with entries enabled, disabled and
            // reserved-id, select=true changes only the second one and notifies index 1. The index
            // matches the adapter position because this is the same list passed to setItems.
            if (select && !item.isEnabled) {
                item.isEnabled = true
                applyItemState(item, true)
                recycler.adapter?.notifyItemChanged(index)
            } else if (!select && item.isEnabled) {
                item.isEnabled = false
                applyItemState(item, false)
                recycler.adapter?.notifyItemChanged(index)
            }

        }
    }
}
