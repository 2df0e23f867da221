package app

import o.hide
import o.show
import o.ListItem
import o.AppContext
import o.IconSource
import o.MapInfoPanel as InfoPanel
import o.OnlineMap
import o.PanelContent as TextContent
import o.RecyclerViewHelper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type
import java.io.File

/**
 * Panel for handling supported items for map manager.
 */
class MapStructurePanel : MapManagerPanel() {

    // members
    private lateinit var infoPanel: InfoPanel
    private lateinit var pathProvider: PathDataProvider
    private lateinit var recyclerView: RecyclerView

    override fun createView(inflater: LayoutInflater, container: ViewGroup?,
            viewState: Bundle?): View {
        val resBase = inflater.inflate(R.layout.map_manager_view_structure, container, false)

        // save info panel
        infoPanel = resBase.findViewById(R.id.panel_info)

        // create horizontal component
        pathProvider = PanelPathProvider(this, resBase.findViewById(R.id.horizontal_scroll_view_path))

        // create recyclerView
        RecyclerViewHelper(activity).apply {
            setup()
            recyclerView = find(resBase, R.id.recycler_view)
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)

        pathProvider.setRoot(viewModel.rootList)

        // listen to list changes
        viewModel.currentList.observe(this) { setupNewList(it) }

        // listen to changes of enabled sources
        viewModel.onlineEnabled.observe(this) {
            // Any source toggle rebuilds the entries of the list currently shown, and currentList
            // itself is not changed.
            setupNewList(viewModel.currentList.value)
        }
        viewModel.localEnabled.observe(this) {
            setupNewList(viewModel.currentList.value)
        }
        viewModel.webServicesEnabled.observe(this) {
            setupNewList(viewModel.currentList.value)
        }
        // Fills the list right away so the view has content when it is returned.
        setupNewList(viewModel.currentList.value)
        return resBase
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onBackPressed(): Boolean {
        val listCtrl = viewModel.currentList.value
        val startList = viewModel.startList
        // Leaving a sub-list only happens when the current list is not the start list and has a
        // parent; otherwise the press goes to the base panel.
        return if (listCtrl.id != startList.id
                && viewModel.currentList.value.parents.isNotEmpty()) {
            // return to the parent list
            viewModel.currentList.value = viewModel.currentList.value.parents.last()
            true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Method to clear current data and create new list of items according to current
     * source type.
     */
    private fun setupNewList(listCtrl: ListController) {
        // update panel
        pathProvider.update(listCtrl, IconSource.fromResource(R.drawable.ic_map))

        // fill array with new items
        if (listCtrl.id.startsWith("root")) {
            // Ids are "<source>" or "<source>|<key>", so the prefix picks the loader. An id with
            // none of these prefixes adds no new adapter and leaves the previous items on screen.
            loadRootItems(listCtrl)
        } else if (listCtrl.id.startsWith("online")) {
            loadOnlineItems(listCtrl)
        } else if (listCtrl.id.startsWith("local")) {
            loadLocalItems(listCtrl)
        } else if (listCtrl.id.startsWith("ws")) {
            loadWebServiceItems(listCtrl)
        }

        // handle empty data
        if ((recyclerView.adapter as? ItemsAdapter)?.itemCount == 0) {
            infoPanel.setContentNoData(TextContent.Res(R.string.nothing_here_yet))
            infoPanel.show()
        } else {
            infoPanel.hide()

            // restore stored scroll state
            listCtrl.viewState?.let { JsonUtils.parse(it.toString()) }?.let {
                // Scroll state is restored only for non-empty lists that saved a viewState when a
                // child list was opened.
                ScrollState("").load(it)
                        .applyTo(recyclerView)
            }
        }
    }

    /**
     * Update list according to enabled sources.
     *
     * @param parentController parent item for data
     */
    private fun loadRootItems(parentController: ListController) {
        val items = ArrayList<ListItem>()

        // add online items
        if (viewModel.onlineEnabled.value) {
            items.add(ListItem(0L, OnlineItemFactory(parentController)))
        }

        // add local items
        if (viewModel.localEnabled.value) {
            items.add(ListItem(0L, OfflineItemFactory(parentController)))
        }

        // add web services items
        if (viewModel.webServicesEnabled.value) {
            items.add(ListItem(0L, WebServicesItemFactory(parentController)))
        }

        setItems(items)
    }

    /**
     * Method to update list with available online providers.
     *
     * @param parentController parent controller for other items
     */
    private fun loadOnlineItems(parentController: ListController) {
        // check if we are at first level
        val splits = parentController.id.split("|")
        // Only an id of exactly two parts with a non-blank second part, such as
        // "online|<providerName>", lists that provider's maps. Any other id lists providers.
        if (splits.size == 2 && !splits[1].isBlank()) {
            // fill array with compatible sources for this service
            val sources = arrayListOf<OnlineMap>()
            OnlineMaps.forEachMap(true, ProviderMapCollector(splits, sources))
            setItems(sources.map { it.toListItem() }.toMutableList())
        } else {
            // fill only array with providers
            val existingProviders = arrayListOf<String>()
            val items = arrayListOf<ListItem>()
            // ProviderCollector keeps one entry per providerName, so the first map seen for a
            // provider sets that entry's icon.
            OnlineMaps.forEachMap(true, ProviderCollector(existingProviders, items, parentController))
            setItems(items)
        }
    }

    /**
     * Method to update list with local map and folders.
     *
     * @param parentController parent controller for other items
     */
    private fun loadLocalItems(parentController: ListController) {
        // check if we are at first level
        val splits = parentController.id.split("|")
        // A plain "local" id lists the storage roots. "local|<path>" lists the contents of that
        // directory.
        if (splits.size < 2 || splits[1].isBlank()) {
            // fill with root directories
            val items = arrayListOf<ListItem>()
            // Roots are sorted by absolute path string.
            LocalMaps.rootDirs.toMutableList()
                    .also { if (it.size > 1) it.sortWith(DirComparator()) }
                    .forEach { items.add(ListItem(0L, RootFolderItemFactory(it, parentController))) }

            setItems(items)
        } else {
            // get information about current directory
            val dir = File(splits[1])

            // iterate all maps and prepare links to folders and reader items
            val folderItems = mutableListOf<ListItem>()
            val readerItems = mutableListOf<ListItem>()
            LocalMaps.getMaps(AppContext.get().mapsFilter.get()).forEach { map ->
                val mapFld = File(map.path).parentFile!!

                // check reader's items in current directory
                if (mapFld == dir) {
                    readerItems.add(map.toListItem())
                } else if (mapFld.startsWith(dir)) {
                    // map lies below the current directory, list the direct subdirectory leading to it
                    var subFld = mapFld
                    while (subFld.parentFile != dir) subFld = subFld.parentFile!!
                    if (folderItems.firstOrNull { it.title == subFld.name } == null) {
                        folderItems.add(
                            ListItem(0L, LocalFolderItemFactory(subFld, parentController))
                        )
                    }
                }
            }

            // setup final array
            val allItems = mutableListOf<ListItem>()

            // add folders
            if (folderItems.isNotEmpty() && !readerItems.isEmpty()) {
                allItems.add(
                    ListItem.createHeader(R.string.directories)
                )
            }
            // Folders always come before maps, and each group is sorted by title on its own.
            if (folderItems.size > 1) {
                allItems.addAll(folderItems.sortedWith(FolderItemComparator()))
            } else {
                allItems.addAll(folderItems)
            }

            // add maps
            if (folderItems.isNotEmpty() && !readerItems.isEmpty()) {
                allItems.add(
                    ListItem.createHeader(R.string.maps)
                )
            }
            if (readerItems.size > 1) {
                allItems.addAll(readerItems.sortedWith(MapItemComparator()))
            } else {
                allItems.addAll(readerItems)
            }
            setItems(allItems)
        }
    }

    /**
     * Method to update list related to web services.
     *
     * @param parentController parent controller to links
     */
    private fun loadWebServiceItems(parentController: ListController) {
        // check if we are at first level
        val splits = parentController.id.split("|")
        val items = mutableListOf<ListItem>()
        // "ws|<name>" lists every service with that name, one row per service. Anything else
        // groups services by name.
        if (splits.size >= 2 && !splits[1].isBlank()) {
            // list all services with given name
            loadWebServices()
                .asSequence()
                .filter(WebServiceItemFilter(splits))
                .mapTo(items) { ListItem(0L, WebServiceItemFactory(it)) }
        } else {
            // group all web services together
            loadWebServices().forEach { service ->
                // check if group with such name already exists
                val item = items.firstOrNull { it.title == service.name }
                if (item != null) {
                    // group with such name already exists, so just add type of current service
                    if (!item.description.toString().contains(service.type.label)) {
                        item.description = "${item.description}, ${service.type.label}"
                    }
                } else {
                    items.add(
                        ListItem(0L, WebServiceGroupItemFactory(service, parentController))
                    )
                }
            }

            // sort grouped items
            if (items.size > 1) {
                items.sortWith(ServiceItemComparator())
            }
        }
        setItems(items)
    }

    /**
     * Method to load list of services.
     *
     * @return list with available services
     */
    private fun loadWebServices(): List<WebService> = mutableListOf<WebService>().apply {
        // The order WMS, WMTS, WFS decides which service creates each group and so its first
        // description label.
        addAll(WebServices.forType(Type.WMS).services)
        addAll(WebServices.forType(Type.WMTS).services)
        addAll(WebServices.forType(Type.WFS).services)
    }

    /**
     * Set up new list of already prepared items.
     *
     * @param items list of new items
     */
    private fun setItems(items: MutableList<ListItem>) {
        // Each call replaces the adapter, so no earlier items or adapter state carry over.
        recyclerView.also {
            // create adapter
            val adapter = ItemsAdapter(activity, this, items)
            adapter.config = ItemsConfig.adjust(adapter.config)

            // set up new adapter
            it.adapter = adapter
        }
    }

    override fun onItemClicked(item: ListItem) {
        // item holds a list: store scroll state into its parent and display the list
        if (item.data is ListController) {
            val listCtrl = item.data!! as ListController
            // The scroll state goes into the last parent of the opened list, which is the list now
            // on screen, so going back can restore it.
            listCtrl.parents.lastOrNull()?.let {
                it.viewState = ScrollState("").readFrom(recyclerView).toJson().toString()
            }
            // Setting currentList triggers the observer in createView, which rebuilds the list for
            // the new controller.
            viewModel.currentList.value = listCtrl
            return
        }
        super.onItemClicked(item)
    }

    companion object {

        const val PANEL_ID = 8
    }
}

/**
 * Comparator for map items.
 */
private class MapItemComparator : Comparator<ListItem> {

    override fun compare(o1: ListItem, o2: ListItem): Int {
        return compareValues(o1.titleText.toString(), o2.titleText.toString())
    }
}

/**
 * Comparator for folder items.
 */
private class FolderItemComparator : Comparator<ListItem> {

    override fun compare(o1: ListItem, o2: ListItem): Int {
        return compareValues(o1.titleText.toString(), o2.titleText.toString())
    }
}

/**
 * Comparator for grouped web services items.
 */
private class ServiceItemComparator : Comparator<ListItem> {

    override fun compare(o1: ListItem, o2: ListItem): Int {
        return compareValues(o1.titleText.toString(), o2.titleText.toString())
    }
}

/**
 * Comparator for root directories.
 */
private class DirComparator : Comparator<File> {

    override fun compare(f1: File, f2: File): Int {
        return compareValues(f1.absolutePath, f2.absolutePath)
    }
}

/**
 * Special data provider for horizontal scroll view.
 *
 * @param scrollView view that displays the path
 */
private class PanelPathProvider(
    private val panel: MapStructurePanel,
    scrollView: HorizontalScrollView
) : PathDataProvider(scrollView) {

    /**
     * A null controller throws here.
     */
    override fun onListSelected(controller: ListController?) {
        // display selected list
        panel.viewModel.currentList.value = controller!!
    }
}

private fun OnlineItemFactory(
    parentController: ListController
) = { item: ListItem ->
    // root online item
    item.setTitle(R.string.online)
    item.description = "T:Maps requiring internet connection"
    item.icon = R.drawable.ic_map
    item.data = ListController.create(OnlineItemSetup(item, parentController))
}

private fun OnlineItemSetup(
    item: ListItem,
    parentController: ListController
) = { builder: ListController.Companion.Builder ->
    builder.id = "online"
    builder.title = item.titleText
    builder.parent = parentController
}

private fun OfflineItemFactory(
    parentController: ListController
) = { item: ListItem ->
    // local maps entry
    item.setTitle(R.string.offline)
    item.description = "T:Locally stored raster and vector maps"
    item.icon = R.drawable.ic_map
    item.data = ListController.create(OfflineItemSetup(item, parentController))
}

private fun OfflineItemSetup(
    item: ListItem,
    parentController: ListController
) = { builder: ListController.Companion.Builder ->
    builder.id = "local"
    builder.title = item.titleText
    builder.parent = parentController
}

private fun WebServicesItemFactory(
    parentController: ListController
) = { item: ListItem ->
    // web services root item
    item.setTitle(R.string.web_services)
    item.description = "T:All possible web services"
    item.icon = R.drawable.ic_map
    item.data = ListController.create(WebServicesItemSetup(item, parentController))
}

private fun WebServicesItemSetup(
    item: ListItem,
    parentController: ListController
) = { builder: ListController.Companion.Builder ->
    builder.id = "ws"
    builder.title = item.titleText
    builder.parent = parentController
}

/**
 * Providers are deduplicated by providerName, in the order forEachMap visits the maps.
 */
private fun ProviderCollector(
    existingProviders: ArrayList<String>,
    items: ArrayList<ListItem>,
    parentController: ListController
) = { map: OnlineMap ->
    if (!existingProviders.contains(map.providerName)) {
        items.add(ListItem(0L, ProviderItemFactory(map, parentController)))
        existingProviders.add(map.providerName)
    }
}

private fun ProviderItemFactory(
    map: OnlineMap,
    parentController: ListController
) = { item: ListItem ->
    // setup basic online maps item
    item.title = map.providerName
    item.description = "T:Some nice description about every provider"
    item.icon = map.providerIcon
    item.data = ListController.create(ProviderSelection(map, parentController))
}

private fun ProviderSelection(
    map: OnlineMap,
    parentController: ListController
) = { builder: ListController.Companion.Builder ->
    builder.id = "online|${map.providerName}"
    builder.title = map.providerLabel
    builder.parent = parentController
}

private fun ProviderMapCollector(
    splits: List<String>,
    sources: ArrayList<OnlineMap>
) = { map: OnlineMap ->
    if (map.providerName == splits[1]) {
        sources.add(map)
    }
}

private fun LocalFolderItemFactory(
    folder: File,
    parentController: ListController
) = { item: ListItem ->
    item.title = folder.name
    item.description = folder.absolutePath
    item.icon = R.drawable.ic_folder
    item.data = ListController.create(LocalFolderItemSetup(folder, parentController))
}

private fun LocalFolderItemSetup(
    folder: File,
    parentController: ListController
) = { builder: ListController.Companion.Builder ->
    builder.id = "local|${folder.absolutePath}"
    builder.title = folder.name
    builder.parent = parentController
}

private fun RootFolderItemFactory(
    folder: File,
    parentController: ListController
) = { item: ListItem ->
    item.title = folder.name
    item.description = folder.absolutePath
    item.icon = R.drawable.ic_folder
    item.data = ListController.create(FolderEntrySetup(folder, parentController))
}

private fun FolderEntrySetup(
    folder: File,
    parentController: ListController
) = { builder: ListController.Companion.Builder ->
    builder.id = "local|${folder.absolutePath}"
    builder.title = folder.name
    builder.parent = parentController
}

private fun WebServiceItemFilter(
    splits: List<String>
) = { service: WebService -> service.name == splits[1] }

private fun WebServiceItemFactory(
    service: WebService
) = { item: ListItem ->
    item.title = service.title
    item.description = service.type.label
    item.icon = R.drawable.ic_map
    item.data = service
}

private fun WebServiceGroupItemFactory(
    service: WebService,
    parentController: ListController
) = { item: ListItem ->
    item.title = service.name
    item.description = service.type.label
    item.icon = R.drawable.ic_map
    item.data = ListController.create(WebServiceItemSetup(service, parentController))
}

private fun WebServiceItemSetup(
    service: WebService,
    parentController: ListController
) = { builder: ListController.Companion.Builder ->
    builder.id = "ws|${service.name}"
    builder.title = service.name
    builder.parent = parentController
}
