/*
 * Builds the main hub screen from the controller's current screen data: a single-row strip of
 * recommended cards, a sub-header, then the main item list. If there is no current data, the
 * activity is finished and no view is created. The grid re-selects the screen data when it reaches
 * the slot just past the last loaded overlay item. logState passes new data on to the content
 * view.
 */
package com.dradenia.locus.features.store.gui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.dradenia.locus.core.R
import app.CardData
import app.ContentAdapter
import o.SignalStrengthUpdateRequest as ModelView
import o.ResourceUtils
import app.Logger4

/**
 * Main Locus /hub fragment.
 */
class StoreFragmentMain : StoreFragmentBase() {

    /**
     * Content factory for display of Locus /hub data.
     */
    private lateinit var contentFactory: ContentView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // get manager
        val manager = act.storeController

        // check screen data
        val screenData = manager.getCurrentData()
        // Without screen data there is nothing to show, so the activity is closed and null is
        // returned.
        if (screenData == null) {
            Logger4.e(null, "onCreateView(), not existing base view")
            act.finish()
            return null
        }

        // create content
        contentFactory = object : ContentView(inflater, container) {
            override fun isFullSpanItem(position: Int): Boolean {
                // position right after the last loaded item
                val query = screenData.overlay
                // Example: with startIndex 20 and count 10, position 30 is the first slot after
                // the loaded items; it spans the full row and re-selects the screen data.
                if (query != null && position == query.startIndex + query.count) {
                    act.storeController.select(screenData)
                    return true
                }

                return false
            }
        }

        // headers (recommended)
        contentFactory.addModelView(
                ModelView("").also {
                    it.items = screenData.recommended
                    // One span with horizontal orientation keeps the recommended cards in one
                    // scrolling row.
                    it.layoutManager = GridLayoutManager(act, 1, GridLayoutManager.HORIZONTAL, false)
                    it.boxSize = CardData.Style.BOX_SMALL
                    it.itemWidth = ResourceUtils.getDimen(R.dimen.store_horizontal_item_width)
                }
        )
        // and header
        contentFactory.addSubHeader(ResourceUtils.getString(R.string.store_content_recommended))

        // main content
        contentFactory.setAdapter(ContentAdapter(act, screenData.items, CardData.Style.LIST))

        // return view
        return contentFactory.rootView
    }

    /**
     * Relies on onCreateView having assigned the lateinit contentFactory first.
     */
    override fun logState() {
        super.logState()
        contentFactory.onNewDataLoaded()
    }
}
