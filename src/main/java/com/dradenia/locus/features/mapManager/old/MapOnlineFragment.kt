/*
 * Shows online map providers in a dual-screen layout: MapOnlineChooser on the left, and on the
 * right an OnlineMapDetailsDialog built from the picked provider's id. In display mode 1 it adds a
 * sort item (id 1002) and an available-maps item (id 1003). onOptionsItemSelected handles both by
 * those same ids and passes any other id to the base class.
 */
package com.dradenia.locus.features.mapManager.old

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R
import com.dradenia.locus.features.mapManager.details.OnlineMapDetailsDialog
import com.dradenia.locus.gui.custom.dualScreen.DualScreenFragment
import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft
import o.AvailableMapsDialog
import common.ActionBarIcons
import o.ActivityBase
import o.FragmentArgs
import o.MapManagerActivity
import o.MenuHelper
import o.OnlineMapProvider

class MapOnlineFragment : DualScreenFragment() {

    override fun getStateKeyPrefix(): String {
        return "ONLINE"
    }

    override fun createLeftFragment(): DualScreenLeft {
        return MapOnlineChooser()
    }

    override fun createRightFragment(itemSub: FragmentArgs): Fragment? {
        // Every right-pane item is cast to OnlineMapProvider, so data of any other class throws
        // here.
        val map = itemSub.data as OnlineMapProvider
        return OnlineMapDetailsDialog.Companion.newInstance(map.id)
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        // super runs first, so the base items stay when the mode check returns early.
        super.onCreateOptionsMenu(menu, inflater)

        // options are added only in display mode 1
        if ((act as MapManagerActivity).getDisplayMode() != 1) {
            return
        }

        // add menu item for sorting
        val chooser = getLeftFragment() as MapChooserWithModes
        menu.add(
            Menu.NONE, 1002, Menu.NONE, R.string.sort_by
        ).also {
            it.setIcon(
                ActionBarIcons.getTintedIcon(
                    act.supportActionBar!!, R.drawable.ic_sort, MapChooserWithModes.getSortIconRes(
                        chooser.saveExpandState()
                    )
                )
            )
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        // button to show dialog with available maps
        MenuHelper.addItem(
            menu, act as ActivityBase, 1003,
            R.string.available_maps, R.drawable.ic_map, 0
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result: Boolean
        when (item.itemId) {
            1002 -> {
                val chooser = getLeftFragment() as MapChooserWithModes
                // The popup is anchored to the view found by id 1002, matching the menu item id,
                // and offers the four sort codes listed.
                chooser.showSortMenu(
                    act.findViewById(1002),
                    intArrayOf(2005, 2001, 2003, 2004)
                )
                result = true
            }

            // show dialog with available maps
            1003 -> {
                // A new AvailableMapsDialog is created on each tap and shown under the fixed tag
                // DIALOG_TAG_ONLINE_MAPS_LIST.
                val mgr = AvailableMapsDialog()
                act.showDialogFragment(
                    mgr, "DIALOG_TAG_ONLINE_MAPS_LIST"
                )
                result = true
            }

            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    companion object
}
