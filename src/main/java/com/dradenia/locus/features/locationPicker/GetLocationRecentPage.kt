/*
 * Shows recently used locations from the shared LocationModel and lets the user pick one or clear
 * them all. onAttach takes the host as LocationHost and fetches the model scoped to it;
 * onCreateView inflates a loading-switcher layout and fills it. populateList shows an empty panel
 * when the helper has no items, otherwise a clickable list whose taps send coordinates to the
 * host, plus a mini delete button that asks for confirmation, clears the items and rebuilds the
 * list.
 */
package com.dradenia.locus.features.locationPicker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.ViewModelProvider
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.locus.core.R
import com.dradenia.locus.features.locationPicker.entity.RecentlyUsedLocation
import com.google.android.material.floatingactionbutton.FloatingActionButton

import o.AnimationUtils
import app.DialogBuilder
import o.FabHelper
import o.LoadingSwitcher
import common.LocationHost
import common.LocationModel
import o.MenuAdapter
import o.MenuListBuilder
import o.SpinnerItem
import o.ThemeColors
import common.Var
import common.ThemeColors as CommonThemeColors
import o.ResourceUtils

import common.addItems

class GetLocationRecentPage : FragmentEx() {

    // host activity for communication
    private lateinit var mAct: LocationHost

    // reference to model
    private lateinit var model: LocationModel

    // view switcher
    private lateinit var loadingSwitcher: LoadingSwitcher

    // inner view
    private lateinit var innerView: FrameLayout

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // set components
        mAct = ctx as LocationHost
        // Scoping the provider to the host returns the same LocationModel instance that the host
        // and its other fragments get. onAttach runs before onCreateView, so model is set when
        // populateList reads it.
        model = ViewModelProvider(mAct).get(LocationModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstance: Bundle?): View? {
        // inflate container view
        val view = inflater.inflate(R.layout.view_loading_switcher_rv_fab, viewGroup, false)

        // set loading switcher
        loadingSwitcher = LoadingSwitcher(view, R.id.frame_layout_container)

        // The list and the button are looked up inside this container, so the layout must place
        // recycler_view and fab under frame_layout_container.
        innerView = view.findViewById(R.id.frame_layout_container)

        // populate list
        populateList()

        // finally return inflated view
        return view
    }

    /**
     * Runs at view creation and again after clearing. Each call reads the items afresh, so once
     * the helper is cleared and returns no items, the empty panel replaces the list.
     */
    private fun populateList() {
        val locationsHelper = model.getLocationsHelper()
        val items = locationsHelper.getItems()

        // prepare content
        if (items.isEmpty()) {
            // prepare empty view
            loadingSwitcher.showEmpty(
                R.drawable.var_panel_info_empty_02,
                ResourceUtils.getS(R.string.nothing_here_yet),
                ResourceUtils.getS(R.string.no_recently_selected_places)
            )

        } else {
            // init menu adapter
            MenuListBuilder(mAct) {
                // init items
                addItems(items)
                useDefaultLayout()
                useDefaultDecoration()
                setClickable(true)
                setOnItemClickListener(object : MenuAdapter.ItemClickListener {
                    override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                        // The cast throws if an item's data is not a RecentlyUsedLocation.
                        val rlCp = (item.data as RecentlyUsedLocation)
                        mAct.selectLocation(rlCp.latitude, rlCp.longitude)
                    }
                })
            }.apply {
                // set adapter to view
                attachTo(innerView, R.id.recycler_view)

                // add FAB
                innerView.findViewById<FloatingActionButton>(R.id.fab).apply {
                    // The mini button is tinted with the theme's icon and accent colors and given
                    // a delete icon.
                    size = FloatingActionButton.SIZE_MINI
                    AnimationUtils.setImageTint(this, ThemeColors.getIconColor())
                    AnimationUtils.setBackgroundTint(this, ThemeColors.getAccentColor())
                    setImageResource(R.drawable.ic_delete)
                    setOnClickListener {
                        DialogBuilder(mAct, DialogBuilder.DialogType.QUESTION).apply {
                            setMessage(ResourceUtils.getS(R.string.clear_data) + "?")

                            setPositiveListener(object: DialogBuilder.OnClickListener {
                                override fun onClick(dialog: DialogBuilder?, item: View?, which: Int): Boolean {
                                    // Clearing alone would leave the old rows on screen; calling
                                    // populateList again redraws the page from the now-changed
                                    // helper.
                                    model.getLocationsHelper().clearItems()
                                    populateList()
                                    return true
                                }
                            })
                        }.show()
                    }
                    FabHelper.setupFab(this)
                }

                // display list
                loadingSwitcher.showContent()
            }

        }
    }

}
