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
import common.MapManager
import common.MapManagerActivity
import common.MapSourceInfo
import common.MapSourceUtils
import common.MenuHelper
import common.Refreshable
import common.VectorMapInfo
import common.VectorMapItem
import app.Logger4

class MapOfflineFragment : DualScreenFragment() {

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
                LocalMapDetailsDialog.FACTORY.newInstanceForPath((item.value as MapSourceInfo).path)
            }

            MapType.VECTOR -> {
                LocalMapDetailsDialog.FACTORY.newInstanceForPath((item.value as MapSourceInfo).path)
            }

            MapType.VECTOR_V3_PACK -> {
                val list = item.value as List<*>
                LocalMapDetailsDialog.FACTORY.newInstanceForPaths(list.map { (it as MapSourceInfo).path }
                    .toTypedArray())
            }

            else -> {
                null
            }
        }
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        super.onCreateOptionsMenu(menu, inflater)

        // options are added only in display mode 1
        if ((act as MapManagerActivity).displayMode != 1) {
            // In other display modes the menu keeps only what the superclass added.
            return
        }

        // add menu item for sorting
        val chooser = getLeftFragment() as MapChooserWithModes
        // Id 1 must match the sort case in onOptionsItemSelected; the icon reflects the chooser's
        // current sort state.
        menu.add(
            Menu.NONE, 1, Menu.NONE, R.string.sort_by
        ).also {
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
        MenuHelper.addMenuItem(
            menu, act as ActivityBase, 15, R.string.refresh_list, R.drawable.ic_refresh, 0
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // refresh list of maps
            15 -> {
                // MapManager is refreshed before the activity, so the activity reloads after the
                // map data is updated.
                AnimationUtils.runWithRefresh(act as ActivityBase) {
                    MapManager.refresh()
                    (act as Refreshable).refresh()
                }
            }

            // sorting offline maps
            1 -> {
                val chooser = getLeftFragment() as MapChooserWithModes
                // The anchor is looked up by id 1, the same id as the sort item, which is always
                // shown in the action bar.
                chooser.showSortMenu(
                    act.findViewById(1),
                    intArrayOf(2005, 2006, 2002)
                )
            }

            else -> return super.onOptionsItemSelected(item)
        }
        // Both handled ids consume the event.
        return true
    }

    companion object {
        /**
         * Order matters: any List counts as a V3 pack without checking its elements, and
         * createRightFragment casts each one to MapSourceInfo, so such lists must hold only
         * MapSourceInfo.
         */
        fun getMapType(item: FragmentArgs): MapType {
            val result: MapType
            // recognize map type
            if (item.value is VectorMapItem || item.value is VectorMapInfo) {
                result = MapType.VECTOR
            } else if (item.value is List<*>) {
                result = MapType.VECTOR_V3_PACK
            } else if (item.value is MapSourceInfo) {
                // recognize vector map
                val dbFileInfo = item.value as MapSourceInfo
                // A MapSourceInfo is split by MapSourceUtils.isVectorSource; both outcomes open
                // the same details dialog by path.
                result = if (MapSourceUtils.isVectorSource(dbFileInfo)) {
                    MapType.VECTOR
                } else {
                    MapType.PERSONAL
                }
            } else if (item.value is ResolveInfo) {
                result = MapType.PERSONAL_API
            } else {
                // Unrecognized values are logged, not thrown, and UNKNOWN makes
                // createRightFragment return null.
                Logger4.w("getMapType(${item.value}, unknown type of map")
                result = MapType.UNKNOWN
            }

            // return result
            return result
        }
    }
}
