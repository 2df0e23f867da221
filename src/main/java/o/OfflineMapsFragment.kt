/*
 * Lists offline maps in a dual-pane layout, with an OfflinePanel as the main panel. getMapType
 * sorts each selected item by the runtime type of its value. createFragment uses that type to
 * build a map fragment from one source id or from all ids of a pack, or to return none. The sort
 * and refresh menu items are added only when the host activity's mapMode is 1, and
 * onOptionsItemSelected handles their ids 1 and 15.
 */
package o

import android.content.pm.ResolveInfo
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment

/**
 * Fragment with offline maps.
 */
class OfflineMapsFragment : DualPaneFragment() {

    /**
     * Type of map stored in an item.
     */
    enum class MapType { PERSONAL, PERSONAL_API, VECTOR, VECTOR_V3_PACK, UNKNOWN }

    /**
     * Main panel with items.
     */
    override fun createPanel(): ExpandableListPanel? {
        return OfflinePanel()
    }

    override fun createFragment(di: DualAdapterItemSub): Fragment? {
        when (getMapType(di)) {

            // generic map
            MapType.PERSONAL, MapType.VECTOR -> {
                val mi = di.value as MapSourceInfo
                return MapFragmentFactory.create(mi.id)
            }
            MapType.VECTOR_V3_PACK -> {
                // A pack's value is a list of MapSourceInfo entries, and all their ids open one
                // fragment; two entries give create(idA, idB).
                val mi = di.value as List<*>
                val ids = mi.map { (it as MapSourceInfo).id }
                return MapFragmentFactory.create(*ids.toTypedArray())
            }

            // no fragment for other types
            else -> {}
        }
        // PERSONAL_API and UNKNOWN items fall through to here, so they open no fragment.
        return null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // add menu only for map mode 1
        if ((hostActivity!! as HostActivityState).mapMode != 1) {
            // Both menu items are added after this return, so other modes get neither sort nor
            // refresh.
            return
        }

        // add sort for maps
        val panel = getPanel() as MapPanel
        // Item id 1 is matched in onOptionsItemSelected, and its icon reflects the panel's current
        // sort mode.
        menu.add(0, 1, 0, com.dradenia.locus.core.R.string.sort_by).apply {
            setIcon(
                IconStrategy.resolve(
                    hostActivity.getSupportActionBar()!!,
                    com.dradenia.locus.core.R.drawable.ic_sort,
                    MapPanel.iconFor(panel.sortMode))
            )
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        // add refresh action
        MenuHelper.addItem(menu, hostActivity as MenuTarget, 15,
            com.dradenia.locus.core.R.string.refresh_list, com.dradenia.locus.core.R.drawable.ic_refresh, MenuItem.SHOW_AS_ACTION_NEVER)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // refresh list
            15 -> {
                // The block first prepares the map controller and then asks the host to refresh
                // its list.
                MapAction.REFRESH.run(hostActivity as MapHost) {
                    MapController.instance.prepare()
                    (hostActivity!! as MapRefreshable).refresh()
                }
            }

            // sort packs
            1 -> (getPanel() as MapPanel).setupMenu(
                hostActivity.findViewById(1), intArrayOf(
                    2005,
                    2006,
                    2002
                )
            )

            // all other actions
            else -> return super.onOptionsItemSelected(item)
        }
        // Only ids 1 and 15 reach this point; returning true marks the event as handled.
        return true
    }

    override fun getTag(): String? {
        return "MAPS_OFFLINE"
    }

    companion object {

        fun getMapType(di: DualAdapterItemSub): MapType {
            return when (di.value) {
                is MapFileV3, is MapFileV4 -> {
                    MapType.VECTOR
                }
                is List<*> -> {
                    MapType.VECTOR_V3_PACK
                }
                is MapSourceInfo -> if (MapKeys.isVector(di.value as MapSourceInfo)) MapType.VECTOR else MapType.PERSONAL
                is ResolveInfo -> {
                    MapType.PERSONAL_API
                }
                else -> {
                    MapLog.warn("getMapType(${di.value}, unknown type of map")
                    MapType.UNKNOWN
                }
            }
        }
    }
}
