/*
 * Shows one list that mixes installed maps, item-bound sources and WMS, WMTS and WFS online
 * providers, and includes each group only while its view model flag is true. A change to any of
 * those flags, or a Selection.Changed event, rebuilds the whole adapter. An empty result removes
 * the adapter and shows a no-data panel instead. After a rebuild, an unfinished-map header and a
 * horizontal suggestions section are added on top of the new adapter.
 */
package o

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
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.StoreItem
import o.HintCardBuilder as MessageBuilder
import o.ViewAnimations as ViewFader

/**
 * Basic map management list.
 */
class MapManagerFragment : BaseMapFragment() {

    private lateinit var recyclerView: RecyclerView

    // panel with information
    private lateinit var mapInfoPanel: MapInfoPanel
    /**
     * Null while no list is shown, so the header and suggestion steps do nothing in that state.
     */
    private var mapProviderAdapter: MapProviderAdapter? = null

    // observers are registered once for the life of the fragment
    private var observing = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // create and initialize list
        val view = inflater.inflate(R.layout.map_manager_view_basic, container, false)
        mapInfoPanel = view.findViewById(R.id.panel_info)
        recyclerView = RecyclerViewHelper(mapActivity).setupRecyclerView(view, R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(mapActivity)
        // updateContent reads recyclerView and mapInfoPanel, so it can only run after both are
        // assigned above.
        updateContent()
        return view
    }

    override fun onStart() {
        super.onStart()

        // listen for changes of the displayed content
        if (!observing) {
            // Without this flag, every restart would add another set of observers and multiply the
            // calls to updateContent.
            observing = true
            viewModel.sourcesChanged.observe(this) { updateContent() }
            viewModel.mapsChanged.observe(this) { updateContent() }
            viewModel.providersChanged.observe(this) { updateContent() }
            // A suggestions change calls showSuggestions alone, which adds a header and section to
            // the current adapter without rebuilding the list.
            viewModel.suggestions.observe(this) { showSuggestions() }
        }
    }

    private fun updateContent() {

        // create items list
        val items = ArrayList<MapListItem>()

        // add maps...
        if (viewModel.mapsChanged.value) {
            // Items keep the order of the code: maps, then sources, then providers. With 2 maps
            // and 1 WMS provider, the list holds map, map, WMS.
            val installedMaps = MapManager.getMapInfos()
            for (map in installedMaps) {
                items.add(sourceDescription(map))
            }
        }

        // add sources...
        if (viewModel.sourcesChanged.value) {
            // Each item that ItemBinder visits becomes one provider description entry.
            ItemBinder.forEachItem(true) { items.add(providerDescription(it)) }
        }

        // add online providers...
        if (viewModel.providersChanged.value) {
            // The three provider types are queried in a fixed order: WMS, then WMTS, then WFS.
            for (onlineWms in MapProviderManager.manager(Type.WMS).providerList()) {
                items.add(simpleDescription(onlineWms))
            }
            for (onlineWmts in MapProviderManager.manager(Type.WMTS).providerList()) {
                items.add(simpleDescription(onlineWmts))
            }
            for (onlineWfs in MapProviderManager.manager(Type.WFS).providerList()) {
                items.add(simpleDescription(onlineWfs))
            }
        }

        // check final items
        if (items.isEmpty()) {
            // On an empty list the previous adapter is detached before returning early.
            mapProviderAdapter = null
            recyclerView.adapter = null
            val content = PanelContent.NoData("T:No maps, sorry")
            mapInfoPanel.setContentNoData(content)

            // show info panel
            ViewFader.fadeIn(mapInfoPanel)
            // Returning here skips the header and suggestion steps, which would find
            // mapProviderAdapter null anyway.
            return
        }

        // create adapter
        val adapterNew = MapProviderAdapter(mapActivity, this, items)
        // The binder is wrapped before the adapter is attached, so even the first bind goes
        // through the wrapper.
        adapterNew.binder = AdapterBinders.wrap(adapterNew.binder)
        mapProviderAdapter = adapterNew
        // Each rebuild replaces the adapter and drops the headers and sections added to the old
        // one, so they are added again below.
        recyclerView.adapter = adapterNew

        // hide info panel
        ViewFader.fadeOut(mapInfoPanel)

        // show unfinished map warning
        showUnfinishedMaps()

        // show suggestions
        showSuggestions()
    }

    private fun showUnfinishedMaps() {
        // show unfinished map info
        if (!UnfinishedMaps.isHidden() && UnfinishedMaps.pending() != null) {
            // The hint card is built into a fresh LinearLayout, which then becomes a header of the
            // list.
            val layoutMain = LinearLayout(requireActivity())
            MessageBuilder.show(layoutMain, "") {
                val message = ResourceHelper.getString(R.string.unfinished_offline_map_X_exist, UnfinishedMaps.name())
                it.setTextSec(message)
                it.setButton(R.string.continu) {
                    // The button dismisses the pending unfinished map through the activity; the
                    // header itself is not removed here.
                    UnfinishedMaps.dismiss(mapActivity)
                }
            }
            mapProviderAdapter?.addHeader(layoutMain)
        }
    }

    private fun showSuggestions() {
        // Adds nothing unless an adapter exists, it holds at least one item, and there are
        // suggestions.
        mapProviderAdapter?.let { adapter ->
            if (adapter.count > 0 && !viewModel.suggestions.value.isEmpty()) {

                // check if we should scroll to beginning
                val tracker = ScrollTracker().attach(recyclerView)

                // create wrapping layout
                val layoutMain = LinearLayout(requireActivity())
                layoutMain.orientation = LinearLayout.VERTICAL
                // Inflating with attachToRoot set to true places the section layout inside
                // layoutMain, and the holder then finds its views there.
                val wrapperView = LayoutInflater.from(requireActivity()).inflate(R.layout.store_list_section_item, layoutMain, true)
                val holder = StoreSectionAdapter.SuggestionsHolder(wrapperView)

                // add header to adapter
                adapter.addHeader(layoutMain)

                // assign view
                holder.recyclerView.layoutManager = GridLayoutManager(requireContext(), 1, RecyclerView.HORIZONTAL, false)
                // Suggestion items must be StoreItemInfo, because the click handler casts to that
                // type to read itemId.
                val adapterNew = SuggestionAdapter(requireContext(), viewModel.suggestions.value, StoreItemView.ItemSize.BOX_SMALL, object : SuggestionAdapter.Callbacks.OnItemClick {
                    override fun onItemClick(item: StoreItem) {
                        StoreLauncher.mapHelper.openItem(mapActivity, (item as StoreItemInfo).itemId)
                    }
                })
                // Every suggestion cell takes its width from the store horizontal item width
                // dimension.
                adapterNew.itemWidth = ResourceHelper.dimension(R.dimen.store_horizontal_item_width)
                holder.recyclerView.adapter = adapterNew

                // add title text
                holder.title.text = "T:May interest you"

                // add listener for "more" button
                holder.moreButton.setOnClickListener {
                    StoreLauncher.mapHelper.openStore(mapActivity)
                }

                // add section title to adapter
                val title = MapListItem.title(R.string.maps)
                // The Maps section title is inserted at position 0 of the adapter.
                adapter.addSection(title, 0)

                // keep list at the beginning if it was there before
                if (tracker.position() == 0) {
                    // The tracker position is read after the header and section have been added;
                    // when it is 0, the list is scrolled back to the top.
                    recyclerView.scrollToPosition(0)
                }
            }
        }
    }

    // ===== event bus listeners

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Selection.Changed) {
        // Any selection change rebuilds the full list through the same path as the observers.
        updateContent()
    }
}
