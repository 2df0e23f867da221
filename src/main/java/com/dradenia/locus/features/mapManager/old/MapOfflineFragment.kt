/*
 * Shows offline maps in a dual-screen layout: a MapOfflineChooser on the left and, for the item
 * picked there, a details dialog on the right chosen by getMapType. The map type comes from the
 * runtime class of the item's data, so one FragmentArgs can give a single-path dialog, a
 * multi-path dialog or no right pane at all. In display mode 1 the action bar gains a sort item
 * (id 1) and a refresh item (id 15), and onOptionsItemSelected must keep matching those ids.
 */
package com.dradenia.locus.features.mapManager.old

import android.content.pm.ResolveInfo
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R
import com.dradenia.locus.features.mapManager.details.LocalMapDetailsDialog
import com.dradenia.locus.gui.custom.dualScreen.DualScreenFragment
import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft
import common.ActionBarIcons
import o.ActivityBase
import o.AnimationUtils
import o.FragmentArgs
import app.MapManager
import o.MapManagerActivity
import o.MapSourceInfo
import o.MapInfoChecks
import o.MenuHelper
import o.BaseActivity
import common.VectorMapInfo
import common.VectorMapItem
import app.Logger4

class MapOfflineFragment : DualScreenFragment() {

    /**
     * Kinds of map entry that getMapType can report.
     */
    enum class MapType {
        PERSONAL,
        PERSONAL_API,
        VECTOR,
        VECTOR_V3_PACK,
        UNKNOWN
    }

    override fun getStateKeyPrefix(): String {
        return "MAPS_OFFLINE"
    }

    override fun createLeftFragment(): DualScreenLeft {
        return MapOfflineChooser()
    }

    override fun createRightFragment(item: FragmentArgs): Fragment? {
        return when (getMapType(item)) {
            MapType.PERSONAL -> {
                LocalMapDetailsDialog.newInstanceForPath((item.data as MapSourceInfo).path)
            }

            MapType.VECTOR -> {
                LocalMapDetailsDialog.newInstanceForPath((item.data as MapSourceInfo).path)
            }

            MapType.VECTOR_V3_PACK -> {
                val list = item.data as List<*>
                // The pack list becomes one array of paths, so each element must be a
                // MapSourceInfo or the cast throws.
                LocalMapDetailsDialog.newInstanceForPaths(list.map { (it as MapSourceInfo).path }
                    .toTypedArray())
            }

            else -> {
                // PERSONAL_API and UNKNOWN end here, so the right side gets no fragment for them.
                null
            }
        }
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        // super runs first, so the base menu items are kept even when the mode check below returns
        // early.
        super.onCreateOptionsMenu(menu, inflater)

        // options are added only in display mode 1
        if ((act as MapManagerActivity).getDisplayMode() != 1) {
            return
        }

        // add menu item for sorting
        val chooser = getLeftFragment() as MapChooserWithModes
        menu.add(
            Menu.NONE, 1, Menu.NONE, R.string.sort_by
        ).also {
            // The sort icon is tinted for the action bar, and its variant is picked from the
            // chooser's saveExpandState value.
            it.setIcon(
                ActionBarIcons.getTintedIcon(
                    act.supportActionBar!!,
                    R.drawable.ic_sort,
                    MapChooserWithModes.getSortIconRes(chooser.saveExpandState())
                )
            )
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        // refresh
        MenuHelper.addItem(
            menu, act as ActivityBase, 15, R.string.refresh_list, R.drawable.ic_refresh, 0
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // refresh list of maps
            15 -> {
                // MapManager.refresh is ordered before the activity's refresh(false), and both run
                // inside one AnimationUtils.execute call.
                AnimationUtils.execute(act as ActivityBase) {
                    MapManager.refresh()
                    (act as BaseActivity).refresh(false)
                }
            }

            // sorting offline maps
            1 -> {
                val chooser = getLeftFragment() as MapChooserWithModes
                // Anchors the sort popup to the view found by id 1, the same id given to the menu
                // item, and offers the three sort codes listed.
                chooser.showSortMenu(
                    act.findViewById(1),
                    intArrayOf(2005, 2006, 2002)
                )
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        /**
         * The checks run in order: vector item or info classes first, then any List whatever it
         * holds, then MapSourceInfo split by MapInfoChecks.isVectorMap, then ResolveInfo. Anything
         * else, null data included, is logged and gives UNKNOWN. Example: a MapSourceInfo that
         * fails isVectorMap yields PERSONAL.
         */
        fun getMapType(item: FragmentArgs): MapType {
            val result: MapType
            // recognize map type
            if (item.data is VectorMapItem || item.data is VectorMapInfo) {
                result = MapType.VECTOR
            } else if (item.data is List<*>) {
                result = MapType.VECTOR_V3_PACK
            } else if (item.data is MapSourceInfo) {
                // recognize vector map
                val dbFileInfo = item.data as MapSourceInfo
                result = if (MapInfoChecks.isVectorMap(dbFileInfo)) {
                    MapType.VECTOR
                } else {
                    MapType.PERSONAL
                }
            } else if (item.data is ResolveInfo) {
                result = MapType.PERSONAL_API
            } else {
                Logger4.w("getMapType(${item.data}, unknown type of map")
                result = MapType.UNKNOWN
            }

            // return result
            return result
        }
    }
}
