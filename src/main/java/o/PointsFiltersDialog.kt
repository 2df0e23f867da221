/*
 * Dialog that lists the stored point filters and lets the user save the current filter under a
 * name, apply a stored one, overwrite it or delete it. The current filter arrives as a query
 * string in the arguments: show writes it, and onAttach reads it back into a Filter.
 * onCreateDialog builds one row per stored filter, in store order, and wires the save button and
 * the row listeners. Every change to the store's list is followed by save().
 */
package o

import org.greenrobot.eventbus.EventBus
import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R

/**
 * Dialog showing list of stored points filters.
 */
class PointsFiltersDialog : remove() {

    /**
     * Holds the mutable filter list that the rows mirror; save() writes the list out after each
     * change.
     */
    private val store = FilterStore()

    /**
     * Assigned in onAttach, so it must run before onCreateDialog or saveFilter touch it, or the
     * lateinit read throws.
     */
    private lateinit var filter: Filter
    private lateinit var recyclerView: RecyclerView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // current filter, restored from arguments
        val filter = Filter(Long.MAX_VALUE)
        // Missing arguments or a missing key both load an empty query.
        filter.loadQuery(arguments?.getString("filter", "") ?: "")
        this.filter = filter
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // prepare dialog view
        val dialogView = LayoutInflater.from(addContentView())
                .inflate(R.layout.points_filters_dialog, null)

        // setup save button
        dialogView.findViewById<Button>(R.id.button_save_new).setOnClickListener {
            saveFilter(dialogView)
        }

        // prepare recycler view
        val rows = ArrayList<FilterRow>()
        // Rows are added in the same order as store.filters, so a row's position equals its
        // filter's index, which the delete branch relies on.
        if (store.filters.isNotEmpty()) {
            for (filter in store.filters) {
                FilterRow(0L).apply {
                    tag = filter.name
                    this.filter = filter
                    rows.add(this)
                }
            }
        }
        val header = dialogView.findViewById<View>(R.id.subheader_existing_filters)
        // The "existing filters" subheader is hidden when there are no stored filters.
        if (rows.isEmpty()) {
            header.visibility = View.GONE
        }
        recyclerView = RecyclerSetup(`R$dimen`()) {
            bindItems(rows)
            setSpacing(dimen(R.dimen.component_padding_half))
            setOnItemLongClick { _, item, _ ->
                // filter found, apply it
                EventBus.getDefault().post(ActionEvents.FilterEvent(item.data as Filter))
                G_()
            }
            setOnItemClick(object : ItemClickListener {
                override fun isItemEnabled(row: FilterRow): Boolean = true
                override fun onItemClick(row: FilterRow, view: View) {
                    val menu = ActionMenu(`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`()!!, view)
                    menu.addItem(1L, R.string.overwrite, R.drawable.ic_storage)
                    menu.addItem(2L, R.string.delete, R.drawable.ic_delete)
                    menu.setOnItemSelected {
                        // This one index addresses both store.filters and rows, which works
                        // because the two lists are kept aligned.
                        val filterIndex = store.filters.indexOf(row.data as Filter)
                        when (it.id) {
                            1L -> {
                                // overwrite filter
                                store.filters[filterIndex].let {
                                    // The name is read before and written back after the query is
                                    // replaced, so the entry keeps its stored name and only takes
                                    // the current query.
                                    val name = it.name
                                    it.query = this@PointsFiltersDialog.filter.query
                                    it.name = name
                                }
                                store.save()
                                menu.dismiss()
                            }
                            2L -> {
                                // delete filter
                                ActionSheet(addContentView()!!, ActionSheet.Action.DELETE)
                                        .setTitle(row.label)
                                        .setOnItemSelected { _, _, _ ->
                                            // remove item
                                            store.filters.removeAt(filterIndex)
                                            store.save()
                                            rows.removeAt(filterIndex)

                                            // hide header
                                            if (rows.isEmpty()) {
                                                header.visibility = View.GONE
                                            }
                                            recyclerView.adapter?.notifyDataSetChanged()
                                            true
                                        }.show()
                            }
                        }

                        true
                    }
                    menu.show()
                }
            })
        }.bind(dialogView, R.id.recycler_view)

        // prepare dialog
        val builder = CustomDialog.Builder(addContentView(), true)
        builder.setTitle(R.string.filters_manager, R.drawable.ic_filter)
        builder.setView(dialogView, true)
        return builder.build()
    }

    /**
     * Save new filter.
     */
    private fun saveFilter(view: View) {
        // check input
        val name = view.findViewById<InputLayout>(R.id.input_text_layout_name).getText(true) ?: return

        // add new item
        filter.let {
            // The current filter instance itself is named and appended to the store.
            it.name = name
            store.filters.add(it)
            store.save()
            G_()
        }
    }

    companion object {

        const val DIALOG_TYPE = 8

        /**
         * Show dialog for the given current filter.
         */
        fun show(activity: onDragEnd, filter: Filter) {
            // prepare dialog
            val d = PointsFiltersDialog()
            // The query is stored under "filter", the key that onAttach reads.
            d.`MediaSessionCompat$ResultReceiverWrapper`(Bundle().apply {
                putString("filter", filter.query.query())
            })
            DialogUtils.show(d, activity, "DIALOG_TAG_FILTERS_LIST")
        }
    }
}
