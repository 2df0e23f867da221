/*
 * Fragment that shows the map manager as one vertical RecyclerView of maps, built from local
 * database maps, online maps and WMS/WMTS/WFS sources. The list is built when the view is created.
 * After the activity is created, any change to the model's online, local or WMS toggles rebuilds
 * it, and a change in recommendations refreshes only the recommendation header. Each rebuild
 * replaces the adapter and then adds the offline-download hint and the recommendation header, in
 * that order. When no items are found, the adapter is dropped and the info panel shows a no-data
 * message.
 */
package com.dradenia.locus.features.mapManager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type
import o.ActivityNavigator
import o.AppContext
import o.ColoredHintView
import o.DbManager
import o.FabHelper
import o.InfoPanelView
import o.MapItem
import o.MapItemFactory
import o.MapManagerAdapter
import o.MapSources
import o.MenuListBuilder
import o.OfflineMaps
import o.OnlineMapLoader
import o.ScrollTracker
import o.SpinnerItem
import o.StoreDataItem
import o.StoreItemAdapter
import o.StoreItemViewHolder
import o.StoreListItem
import o.StoreSectionHeader
import o.ResourceUtils
import o.ViewBinder
import java.util.ArrayList

class MapManagerViewBasic: MapManagerViewCore() {

    // main view for maps
    private lateinit var list: RecyclerView

    // info panel
    private lateinit var panelInfo: InfoPanelView

    // adapter with maps
    private var adapter: MapManagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // create view
        val v = inflater.inflate(R.layout.map_manager_view_basic, container, false)
        // Set up here so that updateItems, called a few lines below, can already write to the
        // panel and the list.
        panelInfo = v.findViewById(R.id.panel_info)
        list = MenuListBuilder(act).findRecyclerView(v, R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(act)

        // update items
        updateItems()

        return v
    }

    /**
     * Observers are registered with this fragment as lifecycle owner, so they stop when it is
     * destroyed; each toggle change triggers a full rebuild.
     */
    override fun onActivityCreated2() {
        super.onActivityCreated2()

        // observe for data changes
        model.onlineMapsEnabled.observe(this) {
            updateItems()
        }
        model.localMapsEnabled.observe(this) {
            updateItems()
        }
        model.wmsEnabled.observe(this) {
            updateItems()
        }
        model.recommendations.observe(this) {
            updateRecommendations()
        }
    }

    /**
     * Update view's items and checks if they are relevant
     */
    private fun updateItems() {
        // update items for internal adapter
        val items: MutableList<MapItem> = ArrayList()

        // add local maps
        if (model.localMapsEnabled.value) {
            // Reads the maps for whatever database settings are current at the time of the call.
            DbManager.queryMaps(AppContext.get().dbSettings.value).forEach {
                items.add(MapItemFactory.fromDbFile(it))
            }
        }

        // add online maps
        if (model.onlineMapsEnabled.value) {
            // Online items are appended from inside the callback passed to the loader, not by a
            // return value.
            OnlineMapLoader.loadOnline(true) {
                items.add(MapItemFactory.fromOnlineMap(it))
            }
        }

        // add WMS maps
        if (model.wmsEnabled.value) {
            // list WMS maps
            MapSources.forType(Type.WMS).all().forEach {
                items.add(MapItemFactory.fromWms(it))
            }

            // list WMTS maps
            MapSources.forType(Type.WMTS).all().forEach {
                items.add(MapItemFactory.fromWms(it))
            }

            // list WFS maps
            MapSources.forType(Type.WFS).all().forEach {
                items.add(MapItemFactory.fromWms(it))
            }
        }

        // check items state
        if (items.isEmpty()) {
            // With nothing to show, both adapter references are cleared, so the later adapter?.
            // calls in the helper methods do nothing until items appear.
            panelInfo.setContentNoData("T:No maps, sorry")
            FabHelper.hide(panelInfo)
            adapter = null
            list.adapter = null
            return
        }

        // initiate adapter
        adapter = MapManagerAdapter(act, this, items).apply {
            setItems(ViewBinder.bind(items()))
        }
        list.adapter = adapter

        FabHelper.show(panelInfo)

        // add header item
        updateOfflineSection()

        // update recommendation (if any)
        updateRecommendations()
    }

    /**
     * Does nothing when OfflineMaps reports clean. An unfinished download gets a hint naming it,
     * with a continue button that resumes it through the activity. Otherwise a general hint
     * explains how to download an online map. Either hint is wrapped in a new LinearLayout and
     * added as an adapter header.
     */
    private fun updateOfflineSection() {
        if (OfflineMaps.isClean()) {
            return
        }

        if (OfflineMaps.unfinished() != null) {
            LinearLayout(context).apply {
                ColoredHintView.addHint(this, "") {
                    setTextSec(ResourceUtils.getS(
                            R.string.unfinished_offline_map_X_exist,
                            OfflineMaps.getUnfinishedDownloadName()
                    ))
                    setButton(R.string.continu) { OfflineMaps.resume(act) }
                }
                adapter?.addHeaderView(this)
            }
        } else {
            LinearLayout(context).apply {
                ColoredHintView.addHint(this, ResourceUtils.getS(R.string.chv_map_manager_online_download)) {
                    setTextSec(ResourceUtils.getSwithImage(R.string.tap_X_to_download_online_map, R.drawable.ic_more_ver))
                }
                adapter?.addHeaderView(this)
            }
        }
    }

    /**
     * Runs only when an adapter exists, it reports items, and the model holds at least one
     * recommendation.
     */
    private fun updateRecommendations() {
        adapter?.let { ad ->
            if (ad.itemCount() > 0 && model.recommendations.value.isNotEmpty()) {
                // save scroll position
                val st = ScrollTracker().attach(list)

                // inflate recommendations
                val box = LinearLayout(context).apply { orientation = RecyclerView.VERTICAL }

                // inflate view for recommendations
                val holder = LayoutInflater.from(context)
                    .inflate(R.layout.store_list_section_item, box, true)
                    .let { StoreSectionHeader.Holder(it) }
                ad.addHeaderView(box)

                holder.recyclerView.apply {
                    // A span count of 1 with horizontal orientation gives a single scrolling row
                    // of recommendation boxes.
                    layoutManager = GridLayoutManager(requireContext(), 1, RecyclerView.HORIZONTAL, false)
                    adapter = StoreItemAdapter(requireContext(), model.recommendations.value, StoreItemViewHolder.Size.BOX_SMALL, object : StoreItemAdapter.Callbacks.OnItemClickListener {
                        override fun onItemClick(item: StoreListItem) {
                            // Every clicked item is cast to StoreDataItem, so a recommendation of
                            // any other StoreListItem type would throw ClassCastException here.
                            ActivityNavigator.openStoreItem(act, (item as StoreDataItem).info())
                        }
                    }).apply {
                        setItemWidth(ResourceUtils.getDimension(R.dimen.store_horizontal_item_width))
                    }
                }

                holder.titleView.text = "T:May interest you"
                holder.moreButton.setOnClickListener {
                    ActivityNavigator.openStore(act)
                }
                // Adds a section labelled with the maps string at index 0, ahead of the map
                // entries.
                ad.addSection(SpinnerItem.fromRes(R.string.maps), 0)

                // If the tracker reports position 0, the list is scrolled back to the top so the
                // newly inserted header is visible rather than pushed off screen.
                if (st.position() == 0) {
                    list.scrollToPosition(0)
                }
            }
        }
    }
}
