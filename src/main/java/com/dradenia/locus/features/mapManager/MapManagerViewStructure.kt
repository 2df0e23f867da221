/*
 * Shows a browsable tree of map sources in a RecyclerView, with a breadcrumb path above it. The
 * current node lives in model.pathData. A breadcrumb click, a list selection or back sets it, and
 * the observer then calls showPath. showPath adds a breadcrumb label, picks a builder by key
 * prefix ("root", "online", "local" or "ws"), and each builder replaces the adapter through
 * setItems. Child keys carry a second segment after "|", such as a provider id or a directory
 * path, which the builder splits out again to list that node's contents.
 */
package com.dradenia.locus.features.mapManager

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
import o.AppContext
import common.DbManager
import common.FontResolver
import common.IconLoader
import o.InfoPanelView
import common.ItemAdapter
import common.ItemLayout
import common.MapArgsParser
import common.MapProvider
import common.MapSourceRegistry
import o.MenuListBuilder
import common.MenuPresenter
import common.PathItem
import common.PathScrollView
import common.ResourceStrings
import o.SpinnerItem
import o.ResourceUtils

import common.WmsMapArgs
import o.hide
import o.show
import common.toSpinnerItem

class MapManagerViewStructure: MapManagerViewCore() {

    /**
     * The list, panelInfo and pathLabelsView fields are assigned in onCreateView, so showPath and
     * every builder need that method to have run first.
     */
    private lateinit var list: RecyclerView
    private lateinit var panelInfo: InfoPanelView
    private lateinit var pathLabelsView: PathScrollView
    /**
     * Keeps onStart4 from adding the three toggle observers again each time the screen starts,
     * which would stack duplicate rebuilds.
     */
    private var branchObserversAdded = false

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.map_manager_view_structure, group, false)

        panelInfo = rootView.findViewById(R.id.panel_info)

        // prepare breadcrumb
        val scrollView = rootView.findViewById<HorizontalScrollView>(R.id.horizontal_scroll_view_path)
        // A breadcrumb click only writes pathData, and the pathData observer does the redraw;
        // item!! throws if the callback ever passes null.
        pathLabelsView = object: PathScrollView(scrollView) {
            override fun onPathClicked(item: PathItem?) {
                model.pathData.value = item!!
            }
        }

        // prepare list view
        val list = MenuListBuilder(hostActivity)
            .apply { prepare() }
        // The builder only locates and prepares the RecyclerView here; the adapter arrives later
        // from setItems.
        this.list = list.findRecycler(rootView, R.id.recycler_view)
        this.list.layoutManager = LinearLayoutManager(hostActivity)

        // bind path to root
        pathLabelsView.setRoot(model.currentPath)

        // bind values
        model.pathData.observe(this) {
            showPath(it)
        }

        // initial path build
        showPath(model.pathData.value)

        return rootView
    }

    override fun onStart4() {
        super.onStart4()
        if (branchObserversAdded) return
        branchObserversAdded = true

        with(model) {
            // The toggles decide which branches buildRootItems offers, so any change rebuilds
            // model.currentPath to add or drop those entries.
            onlineEnabled.observe(this@MapManagerViewStructure) {
                showPath(model.currentPath)
            }
            offlineEnabled.observe(this@MapManagerViewStructure) {
                showPath(model.currentPath)
            }
            webServicesEnabled.observe(this@MapManagerViewStructure) {
                showPath(model.currentPath)
            }
        }
    }

    /**
     * Three outcomes: at the root key the default back runs; with parents the view steps to the
     * last parent and consumes the event; otherwise the default back runs.
     */
    override fun onBackPressed(): Boolean {
        val handled = true
        when {
            model.pathData.value.key == model.rootPath.key -> {
                return super.onBackPressed()
            }
            model.pathData.value.parents.isNotEmpty() -> {
                // Back moves to the last entry of parents rather than leaving the screen. When
                // there are none, the host handles it.
                model.pathData.value = model.pathData.value.parents.last()
            }
            else -> return super.onBackPressed()
        }

        return handled
    }

    /**
     * Show provided path in path view
     */
    private fun showPath(item: PathItem) {
        // add simple icon at start of path
        pathLabelsView.addLabel(item, IconLoader.loadIcon(R.drawable.ic_map).build())

        // The checks run in order on the key prefix, so "online|osm" goes to loadWebServiceMaps; a
        // key matching no prefix leaves the previous adapter and items on screen.
        when {
            item.key.startsWith("root") -> buildRootItems(item)
            item.key.startsWith("online") -> loadWebServiceMaps(item)
            item.key.startsWith("local") -> loadLocalMaps(item)
            item.key.startsWith("ws") -> loadOnlineProviders(item)
        }

        // The empty panel shows only when an ItemAdapter reports zero items; with no adapter or
        // another adapter type the safe cast yields null, which is not 0, so the else branch runs.
        if ((list.adapter as? ItemAdapter)?.count() == 0) {
            panelInfo.setContentNoData(ResourceUtils.getS(R.string.nothing_here_yet))
            panelInfo.show()
        } else {
            panelInfo.hide()

            // When the node's data parses as map arguments, a MenuPresenter loads them and shows
            // them on the list; data that fails to parse is ignored.
            item.data?.let { data ->
                val args = MapArgsParser.parse(data.toString())
                args?.let {
                    MenuPresenter("").load(it).show(list)
                }
            }
        }
    }

    /**
     * Create root items
     */
    private fun buildRootItems(parentItem: PathItem) {
        // Each branch is added only when its toggle is true, so with all three off the list is
        // empty and the "nothing here" panel appears.
        val items = ArrayList<SpinnerItem>()

        // add online maps branch
        if (model.onlineEnabled.value) {
            // Child keys here have no "|" segment, so the next level takes the builder's
            // list-everything path; the branch title becomes the child's data.
            items.add(SpinnerItem(0L) branch@{
                setTitle(R.string.online)
                setSubtitle("T:Maps requiring internet connection")
                setIcon(R.drawable.ic_map)
                setAction(PathItem.create {
                    setKey("online")
                    setData(this@branch.title)
                    setParent(parentItem)
                })
            })
        }

        // add local maps branch
        if (model.offlineEnabled.value) {
            items.add(SpinnerItem(0L) branch@{
                setTitle(R.string.offline)
                setSubtitle("T:Locally stored raster and vector maps")
                setIcon(R.drawable.ic_map)
                setAction(PathItem.create {
                    setKey("local")
                    setData(this@branch.title)
                    setParent(parentItem)
                })
            })
        }

        // add web services branch
        if (model.webServicesEnabled.value) {
            items.add(SpinnerItem(0L) branch@{
                setTitle(R.string.web_services)
                setSubtitle("T:All possible web services")
                setIcon(R.drawable.ic_map)
                setAction(PathItem.create {
                    setKey("ws")
                    setData(this@branch.title)
                    setParent(parentItem)
                })
            })
        }

        // show items
        setItems(items)
    }

    /**
     * Show all online map providers, or the maps of a single provider
     */
    private fun loadWebServiceMaps(item: PathItem) {
        // For key "online|osm" the tokens are ["online","osm"], and only providers whose id is
        // "osm" are kept. A key with a third "|" segment has three tokens and falls through to the
        // full list.
        val tokens = item.key.split("|")
        if (tokens.size == 2 && tokens[1].isNotBlank()) {
            val filtered = ArrayList<MapProvider>()
            FontResolver.load(addDeprecated = true) { provider ->
                if (provider.id == tokens[1]) {
                    filtered.add(provider)
                }
            }

            val items = filtered.map { it.toSpinnerItem() }.toMutableList()
            setItems(items)
        } else {
            // grab all providers
            val ids = ArrayList<String>()
            val items = ArrayList<SpinnerItem>()
            // Providers are merged by id: the first one seen for an id makes the entry and sets
            // its child key "online|<id>" and data url, and later ones with that id are skipped.
            FontResolver.load(addDeprecated = true) { provider ->
                if (ids.contains(provider.id).not()) {
                    items.add(SpinnerItem(0L) {
                        setTitle(provider.id)
                        setSubtitle("T:Some nice description about every provider")
                        setIcon(FontResolver.iconFor(provider.id))
                        setAction(PathItem.create {
                            setKey("online|${provider.id}")
                            setData(provider.url)
                            setParent(item)
                        })
                    })
                    ids.add(provider.id)
                }
            }

            setItems(items)
        }
    }

    /**
     * Load menu items from local maps library
     */
    private fun loadLocalMaps(item: PathItem) {
        val tokens = item.key.split("|")
        // Key "local|/maps/eu" sets currentRoot to /maps/eu. The file /maps/eu/a.map lands in
        // maps. The file /maps/eu/de/b.map yields dir /maps/eu/de, whose parent is currentRoot, so
        // it gives folder "de". The file /maps/eu/de/x/c.map is skipped because its dir's parent
        // is not the root.
        if (tokens.size >= 2 && tokens[1].isNotBlank()) {
            val currentRoot = File(tokens[1])
            // build dirs
            val dirs = ArrayList<SpinnerItem>()
            val maps = ArrayList<SpinnerItem>()
            DbManager.queryFiles(AppContext.get().directories.mapsDir).forEach { fi ->
                val dir = File(fi.path).parentFile!!
                if (dir == currentRoot) {
                    // add map to current collection
                    maps.add(fi.toSpinnerItem())
                } else if (dir.startsWith(currentRoot)) {
                    // add directory to current collection
                    if (dir.parentFile == currentRoot) {
                        val existing = dirs.firstOrNull { it.key == dir.name }
                        if (existing == null) {
                            dirs.add(SpinnerItem(0L) {
                                setTitle(dir.name)
                                setSubtitle(dir.absolutePath)
                                setIcon(R.drawable.ic_folder)
                                setAction(PathItem.create {
                                    setKey("local|${dir.absolutePath}")
                                    setData(dir.name)
                                    setParent(item)
                                })
                            })
                        }
                    }
                }
            }

            // show items
            val items = ArrayList<SpinnerItem>()

            // add directories
            val showHeaders = dirs.isNotEmpty() && maps.isNotEmpty()
            if (showHeaders) {
                items.add(SpinnerItem.header(R.string.directories))
            }
            // Both groups are sorted by title text, so folders come first in name order and maps
            // follow.
            dirs.sortBy { it.title.toString() }
            items.addAll(dirs)

            // add maps
            if (showHeaders) {
                items.add(SpinnerItem.header(R.string.maps))
            }
            maps.sortBy { it.title.toString() }
            items.addAll(maps)

            // initialize adapter
            setItems(items)
        } else {
            // At the top level only the map directories are listed, sorted by absolute path, each
            // opening "local|<path>".
            val map = DbManager.mapDirs().toMutableList()
            val items = ArrayList<SpinnerItem>()

            map.sortBy { it.absolutePath }
            for (dirFile in map) {
                items.add(SpinnerItem(0L) {
                    setTitle(dirFile.name)
                    setSubtitle(dirFile.absolutePath)
                    setIcon(R.drawable.ic_folder)
                    setAction(PathItem.create {
                        setKey("local|${dirFile.absolutePath}")
                        setData(dirFile.name)
                        setParent(item)
                    })
                })
            }

            // initialize adapter
            setItems(items)
        }
    }

    /**
     * Load collection of available web services
     */
    private fun loadOnlineProviders(item: PathItem) {
        val tokens = item.key.split("|")
        // Tapping a service sets the service object itself as the action, not a PathItem, so
        // onItemSelected passes it to super instead of navigating.
        if (tokens.size >= 2 && tokens[1].isNotBlank()) {
            // show services of selected provider
            val items = ArrayList<SpinnerItem>()
            webServices().asSequence().filter { it.id == tokens[1] }.forEach { ws ->
                items.add(SpinnerItem(0L) {
                    setTitle(ws.title)
                    setSubtitle(ws.source.name)
                    setIcon(R.drawable.ic_map)
                    setAction(ws)
                })
            }

            // initialize adapter
            setItems(items)
        } else {
            // initialize web services menu
            val items = ArrayList<SpinnerItem>()
            // Services sharing an id are merged into one entry per id. Sources named A then B give
            // subtitle "A, B". The contains test also skips a name that is already a substring of
            // the subtitle.
            webServices().forEach { ws ->
                // in case provider still exists in menu
                val current = items.firstOrNull { it.key == ws.id }

                if (current != null) {
                    // update subtitle of existing menu item
                    if (current.subtitle.toString().contains(ws.source.name).not()) {
                        current.setSubtitle("${current.subtitle}, ${ws.source.name}")
                    }
                } else {
                    // add new provider
                    items.add(SpinnerItem(0L) {
                        setTitle(ws.id)
                        setSubtitle(ws.source.name)
                        setIcon(R.drawable.ic_map)
                        setAction(PathItem.create {
                            setKey("ws|${ws.id}")
                            setData(ws.id)
                            setParent(item)
                        })
                    })
                }
            }

            // Sorting happens after merging, so the order of webServices only affects the order of
            // names within a subtitle.
            items.sortBy { it.title.toString() }

            // initialize adapter
            setItems(items)
        }
    }

    /**
     * Get all available web services
     */
    private fun webServices(): List<WmsMapArgs> {
        // The results are WMS, then WMTS, then WFS, with no deduplication; loadOnlineProviders
        // groups them by id.
        val res = ArrayList<WmsMapArgs>()
        res.addAll(MapSourceRegistry.get(Type.WMS).getAll())
        res.addAll(MapSourceRegistry.get(Type.WMTS).getAll())
        res.addAll(MapSourceRegistry.get(Type.WFS).getAll())
        return res
    }

    /**
     * Initialize adapter with prepared data
     */
    private fun setItems(items: List<SpinnerItem>) {
        // A new adapter is built on every call and replaces the old one, so nothing from the
        // previous node's items carries over.
        val adapter = ItemAdapter(
            hostActivity,
            this,
            items
        ).apply {
            // The item layout is chosen from the items this adapter holds.
            setItemLayout(ItemLayout.forItems(this.items))
        }
        list.adapter = adapter
    }

    override fun onItemSelected(item: SpinnerItem) {
        // Only PathItem actions navigate; other actions, such as a selected web service, go to the
        // parent class.
        if (item.data is PathItem) {
            val pathItem = item.data as PathItem
            // inject data to child item
            pathItem.children.firstOrNull()?.let { itemToInject ->
                itemToInject.setData(MenuPresenter("").read(list).data.toString())
            }

            // inform about click
            model.pathData.value = pathItem
        } else {
            // Non-path items get the parent class's selection handling.
            super.onItemSelected(item)
        }
    }

    companion object
}
