/*
 * Shows a dialog for managing point filters: the user can save the current filter under a new
 * name, apply a stored filter, or overwrite or delete a stored one. show() serializes the current
 * filter into the fragment arguments, and onAttach loads it back into filterCurrent before
 * createDialog2 builds the view. The stored filters live in FilterStore, and the dialog builds a
 * parallel items list from them in the same order, which the delete path relies on. Choosing a
 * filter posts a FilterEvent on the default EventBus and closes the dialog.
 */
package com.dradenia.locus.gui.activities.data.filter

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import o.ActivityBase
import app.DialogBuilder as ConfirmDialog
import common.CustomDialog as CoreDialog
import common.FilterStorage as FilterStore
import app.InputTextLayout
import o.SpinnerItem as ListItemParams
import o.MapEventBuilder
import o.MenuAdapter
import o.MenuListBuilder
import o.PointFilter
import o.ResourceUtils
import org.greenrobot.eventbus.EventBus

class PointFiltersList : DialogFragmentEx() {

    // recycler for filters
    private lateinit var recyclerView: RecyclerView

    // reference for current filter
    private lateinit var filterCurrent: PointFilter

    // filters
    private val filters = FilterStore()

    override fun onAttach(act: Context) {
        super.onAttach(act)

        // A fresh filter is loaded from the serialized "filter" argument. Missing arguments or a
        // missing key fall back to an empty string.
        val f = PointFilter(Long.MAX_VALUE)
        f.load(arguments?.getString("filter", "") ?: "")
        filterCurrent = f
    }

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.points_filters_dialog, null)
        // When textValue returns null, the listener returns early, so nothing is saved and the
        // dialog stays open.
        view.findViewById<Button>(R.id.button_save_new).setOnClickListener {
            // load name of filter
            val name = view.findViewById<InputTextLayout>(R.id.input_text_layout_name)
                .textValue(true) ?: return@setOnClickListener

            // set name of filter
            filterCurrent.name = name

            // store filter
            filters.items.add(filterCurrent)
            // The whole store is saved after the add, so the new filter persists together with the
            // existing ones.
            filters.save()

            // close dialog
            dismiss()
        }

        // prepare items
        val items = mutableListOf<ListItemParams>()
        // Each stored filter becomes one menu row whose payload is the PointFilter object itself.
        // Row positions therefore match positions in filters.items, index for index.
        if (filters.items.isNotEmpty()) {
            filters.items.forEach { f ->
                items.add(ListItemParams(0).apply {
                    this.title = f.name
                    this.payload = f

                })
            }
        }

        // hide header if there are no stored filters
        val viewSubheaderExisting: View = view.findViewById(R.id.subheader_existing_filters)
        // The existing-filters subheader is hidden when nothing is stored. The delete handler
        // hides it again once the last row is removed.
        if (items.isEmpty()) {
            viewSubheaderExisting.visibility = View.GONE
        }

        // create menu for filters
        recyclerView = MenuListBuilder(context!!) {
            setItems(items, 0)
            setItemSpacing(ResourceUtils.dimen(R.dimen.component_padding_half))
            // A click posts the row's payload, the stored PointFilter, as a FilterEvent.
            setItemClickListener(MenuAdapter.ItemClickListener { _, item, _ ->
                // let's inform all listeners about selected filter
                EventBus.getDefault().post(MapEventBuilder.FilterEvent(item.payload as PointFilter))

                // close dialog
                dismiss()
            })
            setItemMenuListener(object : MenuAdapter.ItemMenuListener {
                // Every row offers the overwrite/delete menu.
                override fun isMenuEnabled(item: ListItemParams): Boolean {
                    return true
                }

                override fun showMenu(item: ListItemParams, view: View) {
                    // get activity
                    val actContext = activity!!

                    // create popup menu
                    val menu = PopupMenuEx(actContext, view)
                    menu.addItem(1, R.string.overwrite, R.drawable.ic_storage)
                    menu.addItem(2, R.string.delete, R.drawable.ic_delete)
                    menu.setFilter {
                        // get filter index
                        val itemIndex = filters.items.indexOf(item.payload as PointFilter)

                        // handle action
                        when (it.id) {
                            // Overwrite copies the current filter's values into the stored one
                            // through a serialize/load round trip. The old name is restored
                            // afterwards so the stored filter keeps its label.
                            1L -> {
                                // store new filter values
                                filters.items[itemIndex].apply {
                                    // just store current filter values, keep name
                                    val oldName = name
                                    load(filterCurrent.serialize())
                                    name = oldName
                                }

                                // store filters
                                filters.save()
                                menu.dismiss()
                            }
                            // Delete runs only after confirmation. It removes the filter from the
                            // store, saves, removes the matching row, and then refreshes the whole
                            // adapter.
                            2L -> {
                                ConfirmDialog(this@PointFiltersList.context!!, ConfirmDialog.DialogType.DELETE)
                                        .setMessage(item.title)
                                        .setPositiveListener { _, _, _ ->
                                            // delete filter
                                            filters.items.removeAt(itemIndex)
                                            filters.save()
                                            items.removeAt(itemIndex)
                                            if (items.isEmpty()) {
                                                viewSubheaderExisting.visibility = View.GONE
                                            }
                                            recyclerView.adapter?.notifyDataSetChanged()
                                            true
                                        }
                                        .show()
                            }
                        }
                        // The menu handler reports every id as handled.
                        true
                    }
                    menu.show()
                }
            })
        }.build(view, R.id.recycler_view)

        // prepare dialog builder
        val builder = CoreDialog.Builder(context!!, true)
        builder.setTitleAndIcon(R.string.filters_manager, R.drawable.ic_filter)
        builder.setContentView(view, true)
        return builder.create()
    }

    companion object {

        /**
         * Fast create of filter list.
         * @param currentFilter reference for current filter. User can choose / overwrite
         * new filter parameters.
         */
        fun show(act: ActivityBase, currentFilter: PointFilter) {
            val f = PointFiltersList()
            // The filter travels as its serialized string, and onAttach rebuilds it from that
            // string.
            val args = Bundle().apply {
                putString("filter", currentFilter.serialize())
            }
            f.arguments = args
            act.showDialogFragment(f, "DIALOG_TAG_FILTERS_LIST")
        }
    }
}
