/*
 * Builds the store screen for one view: it loads the StoreData chosen by the viewId argument
 * through the presenter and lays it out as sections, lists, a filter bar or an empty-state
 * message. onCreateView creates the ContentFactory first, and setLayout then fills it. logState
 * later refreshes that content and wires the shared floating action button. The filter bar opens a
 * dialog whose checkbox list updateLabels keeps consistent, and its result reaches the presenter
 * only when the dialog is dismissed after a click. storeData is the shared state: setLayout sets
 * it, and the map button and the load-more check in ContentFactory read it.
 */
package com.dradenia.locus.features.store.gui

import common.CustomDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import o.FabHelper
import icons.IconBuilder
import common.LabelLayout
import o.MenuAdapter
import o.MenuListBuilder
import o.SpinnerItem
import common.StoreData
import app.StoreLabel as StoreDataLabel
import common.StoreFilter
import o.StoreItemUtils
import app.CardData
import app.ContentAdapter as StoreItemsAdapter
import o.SignalStrengthUpdateRequest as StoreSection
import o.ThemeColors
import app.Logger4
import o.ResourceUtils


class StoreFragmentContent : StoreFragmentBase() {

    /**
     * This is a getter, so every use of store reads act again rather than keeping a stored
     * reference.
     */
    private val store get() = act

    // data themselves
    private var storeData: StoreData? = null
    // ID of view
    private var viewId: String = ""

    // handling all data in fragment
    private lateinit var contentFactory: StoreFragmentBase.ContentView

    override fun onCreateView(inflater: LayoutInflater,
                               container: ViewGroup?,
                               savedInstanceState: Bundle?): View {

        // get information from arguments
        viewId = arguments?.getString("viewId") ?: ""

        // create factory
        contentFactory = ContentFactory(inflater, container)
        // Cleared before setLayout so that its equality check cannot skip filling the freshly
        // created ContentFactory when the fragment view is recreated.
        storeData = null

        // set data to fragment
        setLayout()
        return contentFactory.rootView
    }

    /**
     * Besides the base logging, this refreshes the content and configures the shared fab.
     */
    override fun logState() {
        super.logState()

        // refresh content
        contentFactory.onNewDataLoaded()

        // handle fab state
        val fab = store.fab
        IconBuilder.create(R.drawable.ic_map)
                .withTint(ThemeColors.primaryColor())
                .into(fab)
        // The click handler dereferences storeData with !!, so setLayout must have stored data
        // before the button is pressed.
        fab.setOnClickListener {
            val presenter = store.presenter
            presenter.onShowOnMap(storeData!!)
        }
        // The map button is shown only when at least one item has an overlay. A null storeData or
        // null items list compares as not true and hides it.
        if (storeData?.items?.any { it.hasOverlay() } == true) {
            FabHelper.show(fab)
        } else {
            FabHelper.hide(fab)
        }
    }

    /**
     * Set some layout to fragment.
     */
    private fun setLayout() {
        // check if something is not changed
        val sd = store.presenter.loadStoreData(viewId)
        // An equal result leaves the already built views untouched. Equality here is StoreData's
        // own equals.
        if (storeData != null && storeData == sd) {
            Logger4.d("setLayout(), nothing to refresh")
            return
        }
        if (sd == null) {
            Logger4.d("setLayout(), unable to load store view content")
            return
        }
        storeData = sd

        // handle filter button
        setupFilterButton(sd)

        // basic variables
        val items = sd.getItemsByType(3).toMutableList()

        // handle special view
        if (sd.isSpecial) {
            // special listed item to this screen
            if (sd.regions.size > 0) {
                // Special views show one plain list, with regions taking precedence over type-3
                // items. No sections, regular items or empty message are built for them.
                val adapter = StoreItemsAdapter(store,
                        sd.regions, CardData.Style.LIST)
                contentFactory.setAdapter(adapter)
            } else if (items.isNotEmpty()) {
                // show special view of data, only list
                val adapter = StoreItemsAdapter(store,
                        items, CardData.Style.LIST)
                contentFactory.setAdapter(adapter)
            }

            // don't continue, items are handled
            return
        }

        // there are regions to show
        if (sd.regions.size > 0) {
            // region header
            val regionModel = StoreSection(ResourceUtils.getS(R.string.store_regions))
            regionModel.items = sd.regions

            // handle priority
            var priority = Int.MAX_VALUE
            // priority ends as the priority of the last region, in list order, whose priority is
            // below Int.MAX_VALUE, or stays Int.MAX_VALUE if there is none. For example,
            // priorities [5, 1, MAX] give 1, and [1, 5] give 5.
            sd.regions
                    .filter { it.getPriority() < Int.MAX_VALUE }
                    .forEach { priority = it.getPriority() }
            val act = store
            // A two-column grid of big boxes is used only when that priority is at most 1 and info
            // lists no requested ids. info must be non-null here.
            if (priority <= 1 && sd.info!!.ids.size == 0) {
                // grid with two columns
                regionModel.layoutManager = (GridLayoutManager(act, 2,
                        GridLayoutManager.VERTICAL, false))
                regionModel.boxSize = CardData.Style.BOX_BIG
            } else {
                // 1 row with horizontal scroll
                regionModel.layoutManager = (GridLayoutManager(act, 1,
                        GridLayoutManager.HORIZONTAL, false))
                regionModel.itemWidth = ResourceUtils.getDimen(R.dimen.store_horizontal_item_width)
                // More than three regions make the section clickable to open the full region list
                // through the presenter.
                if (sd.regions.size > 3) {
                    regionModel.onItemClick = (View.OnClickListener {
                        store.presenter.onListClick(sd.regions)
                    })
                }
                regionModel.boxSize = CardData.Style.BOX_SMALL
            }

            contentFactory.addModelView(regionModel)
        }

        // there are items to show
        if (items.size == 1 && sd.info!!.ids.contains(items[0].id())) {
            // user entered page by requesting only one specific product
            Logger4.d("onCreateView(), single productItem already requested")
        } else if (items.isNotEmpty()) {
            // create section
            val itemsModel = StoreSection(ResourceUtils.getS(R.string.store_products))
            itemsModel.items = items
            // 1 row with horizontal scroll
            val activity = store
            itemsModel.layoutManager = (GridLayoutManager(activity, 1,
                    GridLayoutManager.HORIZONTAL, false))
            itemsModel.itemWidth = ResourceUtils.getDimen(R.dimen.store_horizontal_item_width)
            // As with regions, more than three products make the section open the full list.
            if (items.size > 3) {
                itemsModel.onItemClick = (View.OnClickListener {
                    store.presenter.onListClick(items)
                })
            }
            itemsModel.boxSize = CardData.Style.BOX_SMALL
            contentFactory.addModelView(itemsModel)
        }

        // there are some regular items
        if (sd.items.size > 0) {
            contentFactory.addSubHeader(ResourceUtils.getS(R.string.store_items))
            val adapter = StoreItemsAdapter(store,
                    sd.items, CardData.Style.LIST)
            contentFactory.setAdapter(adapter)
        }

        // if there are no items, show information
        if (sd.regions.isEmpty() && items.isEmpty() && sd.items.isEmpty()) {
            val f = sd.filter!!
            if (f.labels.size == 0) {
                val msgTitle = ResourceUtils.getS(R.string.no_data_in_list)
                contentFactory.showNoData(R.drawable.var_panel_info_empty_01, msgTitle, "")
            } else {
                val msgTitle = ResourceUtils.getS(R.string.filter_no_results)
                val msgInfo = ResourceUtils.getS(R.string.filter_change_criteria)
                contentFactory.showNoData(R.drawable.var_panel_info_filter, msgTitle, msgInfo)
            }
        }
    }

    /**
     * Check if filter data are available and optionally create filter
     * button.
     */
    private fun setupFilterButton(sd: StoreData) {
        // Without a filter no bar is added. With one, the bar is inflated before any section, so
        // it appears first in the content.
        sd.filter?.let { filter ->
            // inflate view
            val v = contentFactory.addInflatedView(R.layout.store_screen_content_filter)
            // create labels view
            val labelPrim = v.findViewById<LabelLayout>(R.id.label_view_layout_filter)
            labelPrim.setNoLabelsText(ResourceUtils.getS(R.string.store_filter_not_set))
            // Only the selected labels of types 1 and 2 are shown in the bar.
            val itemLab = filter.getSelectedLabels(1, 2)
            StoreItemUtils.fillLabels(labelPrim, -1, itemLab)
            // filter button
            val imageButtonFilter = v.findViewById<ImageButton>(R.id.image_view_filter)
            IconBuilder.create(R.drawable.ic_filter).into(imageButtonFilter)
            imageButtonFilter.setOnClickListener {
                showFilterDialog(sd, filter)
            }

            FabHelper.show(imageButtonFilter)
        }
    }

    /**
     * Show dialog with filter options.
     */
    private fun showFilterDialog(sd: StoreData, filter: StoreFilter) {
        // prepare builder
        val builder = CustomDialog.Builder(requireContext(), true)
        builder.setTitle(R.string.filter, R.drawable.ic_filter)

        // prepare base list items (1 = primary labels, 2 = secondary labels)
        val spinnerItems = ArrayList<SpinnerItem>()
        val labelsPrim = filter.getLabels(1)
        val labelsSec = filter.getLabels(2)
        val selectedItems = filter.labels
        // Any item click sets changed, even one the user later undoes. A dismissal after at least
        // one click therefore always reports the filter.
        var changed = false

        // fill items list
        if (labelsPrim.size > 0) {
            spinnerItems.add(SpinnerItem.createHeader(R.string.store_label_type_primary))
            labelsPrim.forEach {
                val si = createLabelItem(it, true)
                si.setCheckable(true)
                si.setSelected(selectedItems.contains(it))
                spinnerItems.add(si)
            }
        }
        if (labelsSec.size > 0) {
            spinnerItems.add(SpinnerItem.createHeader(R.string.store_label_type_secondary))
            labelsSec.forEach {
                val si = createLabelItem(it, false)
                si.setCheckable(true)
                si.setSelected(selectedItems.contains(it))
                spinnerItems.add(si)
            }
        }

        // prepare view with labels
        val pairView = MenuListBuilder(requireContext()) {
            addItems(spinnerItems)
            build()
        }.build(true, false)
        val v = pairView.first
        val lv = pairView.second

        // preparing callbacks
        val adapter = lv.adapter as MenuAdapter
        // The click position is used as an index into spinnerItems. This relies on the menu
        // showing exactly that list in the same order, headers included.
        adapter.setItemClickListener(object : MenuAdapter.ItemClickListener {
            override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                changed = true
                val sl = spinnerItems[position].data as StoreDataLabel
                when (sl.type) {
                    // Only primary labels affect other rows, so only their clicks trigger
                    // updateLabels.
                    1 -> {
                        // handle some primary item label
                        updateLabels(lv, spinnerItems)
                        return
                    }
                }
            }
        })

        // set view to builder and show it
        builder.setView(v, true)
        // This runs once before showing so the primary rows start in a consistent checked state.
        updateLabels(lv, spinnerItems)
        builder.setOnDismissListener {
            // The new filter starts from filter.copyLabels(). Each non-header row then adds or
            // removes its label according to its final selection, so labels absent from the dialog
            // stay as they were.
            val newFilter = StoreFilter(filter.copyLabels())
            val list = newFilter.labels
            for (i in spinnerItems.indices) {
                if (spinnerItems[i].isHeader) {
                    continue
                }

                val sl = spinnerItems[i].data as StoreDataLabel
                if (spinnerItems[i].isSelected && !list.contains(sl)) {
                    list.add(sl)
                } else if (!spinnerItems[i].isSelected && list.contains(sl)) {
                    list.remove(sl)
                }
            }
            // check if something is really changed
            if (changed) {
                newFilter.setLabels(list)
                store.presenter.onFilterChanged(sd, newFilter)
            }
        }
        builder.show()
    }

    /**
     * Refresh labels list according to user selection.
     */
    private fun updateLabels(lv: RecyclerView, spinnerItems: List<SpinnerItem>) {
        // find out if some primary item is selected
        var isPrimSelected = false
        // First pass: find whether any primary label is selected. Secondary labels are ignored
        // throughout.
        for (i in spinnerItems.indices) {
            if (spinnerItems[i].isHeader) {
                continue
            }
            val sl = spinnerItems[i].data as StoreDataLabel
            if (sl.type == 1) {
                if (spinnerItems[i].isSelected) {
                    isPrimSelected = true
                }
            }
        }

        // refresh check state of primary items
        for (i in spinnerItems.indices) {
            if (spinnerItems[i].isHeader) {
                continue
            }

            val sl = spinnerItems[i].data as StoreDataLabel
            if (sl.type == 1) {
                var isCheck = spinnerItems[i].isSelected
                // With no primary label selected, every primary row is shown checked; once one is
                // selected, only the selected primary rows are. For example, primary A and B with
                // nothing selected are both checked, and selecting A leaves A checked and unchecks
                // B.
                if (!isPrimSelected) {
                    isCheck = true
                }
                // Only rows whose state actually changes are redrawn, using i as the adapter
                // position.
                if (spinnerItems[i].isChecked != isCheck) {
                    spinnerItems[i].setChecked(isCheck)
                    (lv.adapter as MenuAdapter).notifyItemChanged(i)
                }
            }
        }
    }

    /**
     * Inner class so it can read storeData and the presenter of the enclosing fragment.
     */
    inner class ContentFactory(inflater: LayoutInflater, container: ViewGroup?)
        : StoreFragmentBase.ContentView(inflater, container) {

        override fun isFullSpanItem(position: Int): Boolean {
            // Returns true when storeData is null. Otherwise only the row at info.start +
            // info.count is full span, and reaching it also asks the presenter to load more. For
            // example, start 0 and count 20 trigger loading at position 20. The returns inside let
            // leave the whole method.
            return storeData?.let {
                if (position == it.info!!.start + it.info!!.count) {
                    store.presenter.onLoadMore(it)
                    return true
                }
                return false
            } ?: true
        }
    }

}
