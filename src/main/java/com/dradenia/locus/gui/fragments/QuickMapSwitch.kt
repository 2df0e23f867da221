package com.dradenia.locus.gui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.locus.core.R
import o.BaseActivity as ActivityHost
import o.AppContext
import o.AppCore
import o.HintBubble
import o.MenuListBuilder as ListBuilder
import o.ListItem
import o.MenuRegistry
import o.MenuAdapter as ListItemClickListener
import o.LoadingSwitcher
import o.MapCatalog
import o.MapLauncher
import app.MapPickerLauncher as MapPicker
import o.MapSourceInfo
import o.MapProviderRegistry as MapSourceRepository
import o.MapSourceFilter as NearbyMapsRequest
import o.OnlineMapProvider as OnlineMap
import o.PaintFactory
import o.RecentOnlineMaps
import o.ResourceUtils
import o.ScreenConfig
import o.ScreenType
import o.SmartChoice
import o.UiThread as UiDispatcher
import app.ViewUtils
import o.toOfflineListItem
import o.toOnlineListItem
import o.addAction
import o.bold
import o.clear
import o.closeHost
import o.create
import o.fetch
import o.find
import o.getActiveMapId
import o.getCurrentActivity
import o.getId
import o.getMapContentBase
import o.getSelectedMapId
import o.iconResId
import o.isLaidOut
import o.open
import o.setItems
import o.setListener

/**
 * Fragment presenting a short 'quick map switch' list with recently used online maps
 * and nearby offline maps. Toolbar contains shortcut to the 'map manager'.
 */
class QuickMapSwitch : FragmentEx() {

    // [FRAGMENT PROPERTIES]
    /**
     * Main view that displays options for viewing.
     */
    private lateinit var list: RecyclerView

    /**
     * Loading switcher.
     */
    private lateinit var loadingSwitcher: LoadingSwitcher

    /**
     * Main loading task.
     */
    private var loadingThread: Thread? = null
    // [FRAGMENT PROPERTIES]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // define view
        val screen = ScreenConfig(requireActivity(), ListLayoutConfigurer).build()

        // add 'Map manager' action
        screen.toolbar()!!.apply {
            clear()
            setTitle(R.string.quick_map_switch)
            addAction(
                0,
                R.string.map_manager,
                R.drawable.ic_map,
                View.OnClickListener { view ->
                    // open the map manager
                    val act = AppContext.getCurrentActivity()
                    // Opened from the current activity before it closes its host.
                    MenuRegistry.open(10024L, act, view, ScreenType.QUICK_MAP_SWITCH)

                    // close host activity
                    act.closeHost()
                },
                2
            )
        }

        // save view
        this@QuickMapSwitch.loadingSwitcher = screen.switcher()!!

        // save reference to list of maps
        this@QuickMapSwitch.list = screen.view() as RecyclerView

        // prepare available maps
        loadMapsAsync()
        return screen.root()
    }

    override fun onResume() {
        super.onResume()

        // reload maps if list is already laid out
        list.takeIf { ViewUtils.isLaidOut(it) }?.apply { loadMapsAsync() }
    }

    override fun onStart() {
        super.onStart()

        // if list is already laid out
        list.takeIf { hintBubble == null && ViewUtils.isLaidOut(it) }?.apply {
            // show hint bubble
            val bubble = HintBubble("")
            bubble.attach(list)
            hintBubble = bubble
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hintBubble = null
    }

    /**
     * Start loading of maps. Ensure that any other loading thread is not in progress.
     */
    private fun loadMapsAsync() {
        // check attached activity and loading already in progress
        if (activity == null || loadingThread != null) {
            return
        }

        // show loading
        loadingSwitcher.showLoading()

        // load maps in background thread
        this.loadingThread = Thread {
            // execute main loading
            val items = mutableListOf<ListItem>()

            // add last online maps
            val countMax = MapCatalog.onlineRecent().count()
            if (countMax > 0) {
                addLastOnlineMaps(items, countMax)
                // The 'show more' row follows whenever the online section added anything,
                // including just its header.
                if (items.isNotEmpty()) {
                    // add special item to open full list
                    items += ListItem(0L).apply {
                        title = ResourceUtils.getString(R.string.show_more)
                        iconResId = R.drawable.ic_arrow_simple_right
                        // The runnable reads 'activity' when clicked, not when the list was built.
                        data = Runnable {
                            MapPicker.open(activity as ActivityHost, 1L)
                        }
                    }
                }
            }

            // add recent offline maps
            val countMax2 = MapCatalog.offlineRecent().count()
            if (countMax2 > 0) {
                // remember previous collection size
                val oldSize = items.size

                // try to add offline maps
                addOfflineMaps(items, countMax2)
                // The list may already hold the online section, so offline rows are detected by
                // growth from the remembered size, not by emptiness.
                if (oldSize < items.size) {
                    // add special item to open full list
                    items += ListItem(0L).apply {
                        title = ResourceUtils.getString(R.string.show_more)
                        iconResId = R.drawable.ic_arrow_simple_right
                        data = Runnable {
                            MapPicker.open(activity as ActivityHost, 5L)
                        }
                    }
                }
            }
            // Cleared on the worker before posting the result, so a reload from onResume can start
            // once the items are built, even before they are shown.
            this@QuickMapSwitch.loadingThread = null

            // show dialog with maps on UI thread
            UiDispatcher.post { showMapDialog(items) }
        }.apply { start() }
    }

    private fun showMapDialog(items: MutableList<ListItem>) {
        // show final dialog on UI thread
        if (!isAdded) {
            return
        }
        // create adapter
        ListBuilder(requireContext()).apply {
            setItems(
                items = items,
                anchorToBottom = true
            )
            create()
            // The item data type picks the action. Header rows carry none of these types, so
            // clicking them does nothing.
            setListener(object : ListItemClickListener.ItemClickListener {
                override fun onItemClick(adapter: ListItemClickListener, item: ListItem, position: Int) {
                    val data = item.data

                    // [ONLINE MAPS]
                    if (data is OnlineMap) {
                        // create builder
                        val activity = AppContext.getCurrentActivity()
                        val l = MapLauncher.Builder(
                            activity,
                            AppCore.getMapContentBase(),
                            (item.data as OnlineMap).getId()
                        ).apply {
                            // setup map launcher
                            init()
                            setRecenter(true)
                        }

                        // launch map
                        MapLauncher.launch(l)

                        // close list
                        closeHostActivity()

                        // exit
                        return
                    }

                    // [OFFLINE MAPS]
                    if (data is MapSourceInfo) {
                        // launch map
                        val mapInfo = item.data as MapSourceInfo
                        MapLauncher.open(AppCore.getMapContentBase(), mapInfo.getId())

                        // close list
                        closeHostActivity()

                        // exit
                        return
                    }

                    // [RUNNABLE]
                    if (data is Runnable) {
                        // call runnable
                        (item.data as Runnable).run()

                        // close list
                        closeHostActivity()
                        return
                    }

                }
            })
        }.attachTo(list)

        // update hint bubble
        if (hintBubble != null) {
            // The bubble lives in the companion object and is set in onStart only once the list is
            // laid out, so it may still be null on the first load.
            hintBubble!!.update(list)
        }

        // everything is loaded
        loadingSwitcher.showContent()
    }

    /**
     * Add last maps used in online mode.
     */
    private fun addLastOnlineMaps(list: MutableList<ListItem>, maxCount: Int) {
        // load recent maps for online
        val items = RecentOnlineMaps.items()
        if (items.isEmpty()) {
            return
        }

        // add header for online maps
        list += ListItem.header(ResourceUtils.getString(R.string.last_online_map))
        val startSize = list.size

        // add used maps
        val selId = AppCore.getMapContentBase().getActiveMapId()
        for (mapRecent in items) {
            // check list size
            if (list.size - startSize == maxCount) {
                break
            }

            // load online map
            val map = MapSourceRepository.find(mapRecent.getMapId(), OnlineMap.Mode.ONLINE)
            if (map?.isAvailable() == true) {
                val mapItem = map.toOnlineListItem()

                // check selected map
                if (map.getId() == selId) {
                    // Bold marks the map that is active now. Offline rows compare against the
                    // selected map id instead.
                    mapItem.title = PaintFactory.bold(map.getName())
                }
                list += mapItem
            }
        }
    }

    /**
     * Add offline maps from 'smart choice' list.
     *
     * @param maxCount Maximum count of offline map items to add.
     */
    private fun addOfflineMaps(list: MutableList<ListItem>, maxCount: Int) {
        // get list of nearby maps
        var iMaps = NearbyMapsRequest(NearbyMapsConfigurer).fetch()

        // add only proper items
        val nearby = mutableListOf<MapSourceInfo>().apply {
            for (size in iMaps) {
                if (SmartChoice.matches(size)) {
                    add(size)
                }
            }
        }
        // With no nearby map passing the smart choice filter, the section header is not added at
        // all.
        if (nearby.size == 0) {
            return
        }

        // add title for section
        val headerText = "${ResourceUtils.getString(R.string.smart_choice)} - ${ResourceUtils.getString(R.string.offline)}"
        list.add(ListItem.header(headerText))

        // add all maps
        var selId = AppCore.getMapContentBase().getSelectedMapId()
        val startSize = list.size
        for (size in nearby) {
            // check list size
            if (list.size - startSize == maxCount) {
                break
            }

            // create item
            val item = size.toOfflineListItem()

            // check selected map
            if (size.getId() == selId) {
                item.title = PaintFactory.bold(item.title)
            }
            list += item
        }
    }

    /**
     * Close activity that is hosting fragment.
     */
    private fun closeHostActivity() {
        AppContext.getCurrentActivity().closeHost()
    }

    companion object {
        /**
         * Hint bubble shown over the list.
         */
        private var hintBubble: HintBubble? = null
    }
}
