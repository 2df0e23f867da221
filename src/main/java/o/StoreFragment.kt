/*
 * Builds a store screen from the StoreData that the controller returns for the "viewId" argument.
 * onCreateView stores the argument, sets up a ViewHelper whose paging check can ask the controller
 * to applyStore, and calls loadStore, which fills the helper with region, product and item
 * sections or an empty state. onStart wires the floating button to open the store. When the data
 * carries filters, a filter bar is added whose button opens a dialog of checkable options;
 * confirming it sends a rebuilt StoreFilters to the controller. storeData is shared by all these
 * paths and stays null until a fetch returns data.
 */
package o

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import o.BaseFragment.ViewHelper
import o.Dialogs.FilterDialog
import o.SectionConfig.SectionType

class StoreFragment : BaseFragment() {

    /**
     * Falls back to empty when the arguments hold no "viewId"; it is the only key passed to the
     * controller's fetch.
     */
    private var viewId = ""

    /**
     * Last data that was laid out; loadStore compares against it to skip equal data, and the
     * button and paging callbacks read it.
     */
    private var storeData: StoreData? = null

    private lateinit var viewHelper: ViewHelper

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        viewId = this.arguments?.getString("viewId") ?: ""
        viewHelper = object : ViewHelper(inflater, group) {
            // Returns true while no data is loaded. Otherwise it is true only at the position just
            // past the current page, where it also asks the controller to applyStore: with page
            // start 20 and size 10, position 30 triggers it and 29 does not.
            override fun checkPosition(i: Int): Boolean {
                if (storeData == null) return true
                if (i == storeData?.page()?.start()!! + storeData?.page()?.size()!!) {
                    presenter().controller().applyStore(storeData!!)
                    return true
                }
                return false
            }
        }
        // Must come after viewHelper is assigned, because loadStore adds sections to it, and
        // before createView.
        loadStore()
        return viewHelper.createView()
    }

    override fun onStart() {
        super.onStart()
        viewHelper.init()
        val fab = presenter().fab()
        IconLoader.factory.load(R.drawable.ic_map)
            .tint(Palette.PRIMARY.color())
            .into(fab as ImageView)
        fab.setOnClickListener { presenter().controller().openStore(storeData!!) }
        // The button is shown only when data exists and at least one item has a non-empty title;
        // otherwise it is hidden.
        if (storeData != null && storeData?.items()?.any { it.title().isNotEmpty() } == true)
            FabHelper.show(fab) else FabHelper.hide(fab)
    }

    private fun loadStore() {
        val tmp: StoreData? = presenter().controller().fetch(viewId)
        // Equal data leaves the screen as it is, and a null fetch keeps whatever was shown before;
        // only new non-null data is laid out.
        if (storeData != null && storeData == tmp) {
            log("setLayout(), nothing to refresh")
            return
        }
        if (tmp == null) {
            log("setLayout(), unable to load store view content")
            return
        }
        storeData = tmp
        showFilters(storeData!!)
        val products = storeData!!.options(3).toList()
        // In region mode a single list is shown, regions if there are any, else products; the
        // items list, titles and empty state are not added in this mode.
        if (storeData!!.regionMode()) {
            if (storeData!!.regions().size > 0)
                viewHelper.show(
                    StoreSection(
                        presenter(),
                        storeData!!.regions(),
                        SectionType.LIST
                    )
                ) else if (products?.isNotEmpty()!!)
                viewHelper.show(StoreSection(presenter(), products, SectionType.LIST))
        } else {
            if (storeData!!.regions().size > 0) {
                val request = StoreRequest(ResourceUtils.getString(R.string.store_regions))
                request.add(storeData!!.regions())
                // rank of the last region that has one, Int.MAX_VALUE if none has
                val pri = storeData!!.regions().filter { it.rank() < Int.MAX_VALUE }
                    .lastOrNull()?.rank() ?: Int.MAX_VALUE
                // Picks the region layout. With region ranks [MAX_VALUE, 1], pri is 1, so when the
                // page also has no items the regions go into a two-column vertical grid of big
                // boxes. If every rank is MAX_VALUE, pri is MAX_VALUE and the regions form one
                // horizontal row.
                if (pri > 1 || storeData!!.page()!!.items().isNotEmpty()) {
                    request.layout(GridLayoutManager(presenter() as Context, 1, RecyclerView.HORIZONTAL, false))
                    request.itemWidth(ResourceUtils.dimenPx(R.dimen.store_horizontal_item_width))
                    // The tap that opens the full region list is set only when there are more than
                    // three regions.
                    if (storeData!!.regions().size > 3)
                        request.onItemClick { showAllRegions(tmp) }
                    request.style(SectionType.BOX_SMALL)
                } else {
                    request.layout(
                        GridLayoutManager(
                            presenter() as Context,
                            2,
                            RecyclerView.VERTICAL,
                            false
                        )
                    )
                    request.style(SectionType.BOX_BIG)
                }
                viewHelper.addSection(request)
            }
            // Skips the product row when its only product's id is already among the page's items.
            if (products.size == 1 && storeData!!.page()!!.items().contains(products[0].id()))
                log("onCreateView(), single productItem already requested")
            else if (products.isNotEmpty()) {
                val request = StoreRequest(ResourceUtils.getString(R.string.store_products))
                request.add(products)
                request.layout(GridLayoutManager(presenter() as Context, 1, RecyclerView.HORIZONTAL, false))
                request.itemWidth(ResourceUtils.dimenPx(R.dimen.store_horizontal_item_width))
                if (products.size > 3) request.onItemClick { showProducts(products) }
                request.style(SectionType.BOX_SMALL)
                viewHelper.addSection(request)
            }
            if (storeData!!.items().size > 0) {
                viewHelper.addTitle(ResourceUtils.getString(R.string.store_items))
                viewHelper.show(
                    StoreSection(presenter(), storeData!!.items(), SectionType.LIST)
                )
            }
            // The empty state appears only when regions, products and items are all empty, and its
            // message depends on whether any filter is currently selected.
            if (storeData!!.regions().isEmpty() && products.isEmpty() && storeData!!.items().isEmpty())
                if (storeData!!.filters()?.selected().isNullOrEmpty())
                    viewHelper.showEmpty(R.drawable.ill_empty, UiText.Resource(R.string.no_data_in_list))
                else
                    viewHelper.showEmpty(
                        R.drawable.ill_empty,
                        UiText.Resource(R.string.filter_no_results),
                        UiText.Resource(R.string.filter_change_criteria)
                    )
        }
    }

    private fun showAllRegions(storeData: StoreData) {
        presenter().controller().showAll(storeData.regions())
    }

    private fun showProducts(products: List<StoreOption>) {
        presenter().controller().showAll(products)
    }

    private fun showFilters(storeData: StoreData) {
        val filters = storeData.filters() ?: return
        val v = viewHelper.inflate(R.layout.store_screen_content_filter)
        val labelView = v.findViewById<LabelView>(R.id.label_view_layout_filter)
        labelView.setNoLabelsText(ResourceUtils.getString(R.string.store_filter_not_set))
        // The label bar shows the selected filters of types 1 and 2, or the "not set" text when
        // there are none.
        FilterState.LABELS.apply(labelView, -1, filters.selectedByTypes(1, 2))
        val filterView = v.findViewById<ImageButton>(R.id.image_view_filter)
        IconLoader.factory.load(R.drawable.ic_filter).into(filterView as ImageView)
        filterView.setOnClickListener { applyFilters(storeData, filters) }
        FabHelper.show(filterView)
    }

    private fun applyFilters(storeData: StoreData, filters: StoreFilters) {
        val dialog = FilterDialog(dialogHost(), true)
        dialog.setTitle(R.string.filter, R.drawable.ic_filter)
        val all = ArrayList<FilterItem>()
        val primary = filters.primary(1)
        val second = filters.primary(2)
        val mine = filters.selected()
        // Both the item callback and the onConfirm lambda capture this var by reference, so
        // confirming reads whatever the callback last set.
        var changed = false
        if (primary.size > 0) {
            all.add(FilterItem.header(R.string.store_label_type_primary))
            // Primary options are built with createFilterItem(…, true) and secondary ones with
            // false; each starts checked if it is in the current selection.
            for (end in primary) {
                val item = createFilterItem(end, true)
                item.setCheckable(true)
                item.setSelected(mine.contains(end))
                all.add(item)
            }
        }
        if (second.size > 0) {
            all.add(FilterItem.header(R.string.store_label_type_secondary))
            for (end in second) {
                val item = createFilterItem(end, false)
                item.setCheckable(true)
                item.setSelected(mine.contains(end))
                all.add(item)
            }
        }
        val view = StoreDialog(dialogContext()) {
            it.setItems(all)
            it.refresh()
        }.create()
        val recyclerView = view.second as RecyclerView
        val stateListener = (recyclerView.adapter!! as ItemStateListener)
        stateListener.setCallback(object : ItemStateListener.Callback {
            override fun onItemChanged(port: ItemStateListener, e: FilterItem, i: Int) {
                // Any toggle marks the dialog as changed, but only a kind-1 option re-runs
                // markSelection.
                changed = true
                val option = all[i].option()!! as StoreOption
                if (option.kind() != 1) return
                markSelection(recyclerView, all)
            }
        })
        dialog.add(view.first, true)
        // Run once before showing so that the initial checks already follow the kind-1 rule.
        markSelection(recyclerView, all)
        dialog.onConfirm { onFilterConfirmed(filters, all, changed, this, storeData, it) }
        dialog.show()
    }

    // Options of kind 1 are exclusive: once one is checked, the unchecked ones are switched off.
    private fun markSelection(view: RecyclerView, list: ArrayList<FilterItem>) {
        // k becomes 1 when any kind-1 option is checked. If none is, the second loop switches
        // every kind-1 option on: A, B and C all unchecked end up all checked. With only A
        // checked, B and C are set off. Only rows whose isSelectedState differs from the target
        // are changed and redrawn.
        var k = 0
        for (i in 0 until list.size) {
            val end = list[i]
            if (end.isHeader()) continue
            if ((end.option()!! as StoreOption).kind() == 1 && list[i].isChecked()) {
                k = 1
            }
        }
        for (i in 0 until list.size) {
            val end = list[i]
            if (end.isHeader()) continue
            if ((end.option()!! as StoreOption).kind() != 1) continue
            val change = list[i].isChecked() || k == 0
            if (end.isSelectedState() != change) {
                end.setChecked(change)
                (view.adapter!! as ItemStateListener).notifyItem(i)
            }
        }
    }

    private fun onFilterConfirmed(
        filters: StoreFilters,
        list: ArrayList<FilterItem>,
        changed: Boolean,
        standard: StoreFragment,
        storeData: StoreData,
        di: DialogInterface
    ) {
        // Starts from a fresh StoreFilters over the same source instead of editing filters. The
        // loop then syncs its selected list with the dialog: checked options are added only if
        // absent, and unchecked ones are removed, so no duplicates appear.
        val tmp = StoreFilters(filters.source())
        val target: MutableList<StoreOption> = tmp.selected()
        for (i in list.indices) {
            if (list[i].isHeader()) continue
            val end = list[i].option()!! as StoreOption
            if (list[i].isChecked() && !target.contains(end))
                target.add(end)
            else if (!list[i].isChecked() && target.contains(end))
                target.remove(end)
        }
        // If no row was toggled, confirming sends nothing to the controller.
        if (changed) {
            tmp.setSelected(target)
            standard.presenter().controller().applyFilters(storeData, tmp)
        }
    }
}
