/*
 * Builds the left-hand list of the settings dual screen and opens a preselected section.
 * buildItemList asks the app's settings manager for its headers, turns each into a Header and then
 * into a FragmentArgs entry, and puts every entry under one hidden PoiItem group. Later,
 * onViewsShown reads the activity's selectedFolderId, searches that group's children for the
 * Header with the same id, and hands the match to the dual screen so its detail is shown.
 */
package com.dradenia.locus.settings.activity

import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft
import common.A
import o.FragmentArgs
import common.Header
import o.LoadingSwitcher

import o.PoiItem
import common.SettingsScreen
import app.Logger4
import o.ResourceUtils

/**
 * Locus settings chooser.
 */
class SettingsChooser : DualScreenLeft() {

    override fun buildItemList(): List<PoiItem> {
        val entries = ArrayList<PoiItem>()
        // build category list
        val group = PoiItem("0", 0, "", null)
        group.visibility = PoiItem.Visibility.HIDDEN
        entries.add(group)

        // get list of headers
        val headers = saveExpandState()

        // add all found headers
        for (i in 0 until headers.size) {
            val header = headers[i]
            // An entry's id and position are the header's index in the list, so the third header
            // gets id "2" and position 2. The Header itself is kept in item so it can be looked up
            // later by its id.
            val entry = FragmentArgs(i.toString(),
                    i, ResourceUtils.getS(header.titleRes), null)
            entry.iconRes = header.icon
            entry.item = header
            group.getChildren().add(entry)
        }

        return entries
    }

    private fun saveExpandState(): List<Header> {
        // get list from settings
        val start = System.currentTimeMillis()
        val shs = A.getApp().appComponent.settingsManager.headers
        Logger4.d("generateHeaders(), done in: " + (System.currentTimeMillis() - start))
        // transform into local headers
        val res = ArrayList<Header>()
        for (sh in shs) {
            // The settings header id is converted to Int here, and this Header id is what
            // onViewsShown compares with selectedFolderId.
            res.add(createHeader(sh.id.toInt(), sh.title, sh.icon))
        }
        return res
    }

    private fun createHeader(id: Int, titleRes: Int, icon: Int): Header {
        val mh = Header()
        mh.id = id
        mh.titleRes = titleRes
        mh.icon = icon
        return mh
    }

    /**
     * Called when view's layout has been configured.
     */
    override fun onViewsShown() {
        val selectedId = (activity as SettingsScreen).selectedFolderId
        // An id of 0 means no folder was preselected, so nothing is opened.
        if (selectedId != 0) {
            var item: FragmentArgs? = null
            // This assumes the list built by buildItemList, whose first element is the hidden
            // group holding every header entry.
            val main = items!![0]
            for (sub in (main as PoiItem).getChildren()) {
                val section = sub.item as Header
                if (section.id == selectedId) {
                    item = sub
                    break
                }
            }
            if (item == null) {
                Logger4.d("afterLayoutSet(), unable to find a folder with ID:$selectedId")
                // An id with no matching header is only logged, and no detail is shown.
                return
            }
            dualScreen!!.showItemDetail2(item)
        }
    }

    override fun onStateViewBound(loadingSwitcher: LoadingSwitcher) {

    }

    override fun isItemLocked(itemSub: FragmentArgs): Boolean {
        return false
    }

    override fun onItemRefresh(itemSub: FragmentArgs) {}
}
