/*
 * Shows a track split into equal-distance intervals in a list, and lets the user choose the
 * interval length. Menu presets, the custom value dialog (its answer comes back through
 * onActivityResult) and refresh all end in setInterval. setInterval checks the value, stores it in
 * IntervalSettings, recomputes Intervals for the activity's track and rebuilds the RecyclerView
 * adapter. initViews must have run before setInterval, because setInterval dereferences
 * loadingSwitcher and recyclerView with !!. Each row opens a popup that hands the tapped item to
 * IntervalSettings.select.
 */
package com.dradenia.locus.gui.activities.track

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import o.ActivityBase
import common.Dialogs
import o.ErrorLogger
import common.Intervals
import common.IntervalSettings
import common.ItemHolder
import o.LoadingSwitcher

import common.MenuHelper
import o.NumberParser
import common.Premium
import common.RecyclerAdapterBase
import o.ResourceUtils
import common.SectionBuilder
import common.TrackUtils
import common.UtilsFormat
import common.ViewBinder
import app.Logger4

class TrackFragmentIntervals : TrackScreen.BasicFragment() {

    private var loadingSwitcher: LoadingSwitcher? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Replaced on every accepted setInterval; the row popup reads the current list when it passes
     * it to IntervalSettings.select.
     */
    private var intervals = mutableListOf<Intervals.Item>()

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun onCreateContent(extras: Bundle?) {
        // init views
        initViews( extras)
    }

    override fun refresh() {
        // parse intervals
        loadInterval()
    }

    /**
     * Dialog title naming the input unit: feet when units are imperial or isUsary, otherwise
     * meters, matching the conversion in convertDistance.
     */
    private fun buildTitle(): String {
        return ResourceUtils.getS(R.string.distance_of_interval) + " " + "(" +
                (if (UtilsFormat.units.isImperial || UtilsFormat.units.isUsary) {
                    ResourceUtils.getS(R.string.in_feet)
                } else {
                    ResourceUtils.getS(R.string.in_meters)
                }) +
                ")"
    }

    val layoutRes: Int
        get() = R.layout.view_loading_switcher_rv_fab

    fun initViews(savedInstanceState: Bundle?) {
        // clear previous array
        intervals.clear()

        // init other items
        loadingSwitcher = LoadingSwitcher(view, R.id.frame_layout_container)
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(act, RecyclerView.VERTICAL, false)
        }
        // The layout must contain R.id.recycler_view, otherwise the !! throws here.
        ViewBinder.bind(recyclerView!!)
    }

    fun loadInterval() {
        setInterval(IntervalSettings.interval)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)

        // add parent menu
        val parent = MenuHelper.addSubMenu(menu, act as ActivityBase, 0,
                ResourceUtils.getS(R.string.distance),
                R.drawable.ic_symbol_distance, MenuItem.SHOW_AS_ACTION_ALWAYS)

        // add direct preset values
        val isPremium = Premium.features().isPremium
        // order is both the preset's index and its menu item id; the custom entry uses id 1000 so
        // it stays clear of these ids.
        var order = 0
        for (value in IntervalSettings.presets) {
            val index = order
            // Without premium, only the preset at index 2 is usable; with four presets, indexes 0,
            // 1 and 3 get the lock label.
            val locked = !isPremium &&
                    index != 2
            val title = if (locked) {
                Premium.features().withLock(IntervalSettings.format(value))
            } else {
                IntervalSettings.format(value)
            }
            parent.add(0, order++, 0, title)
                    .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                        override fun onMenuItemClick(it: MenuItem): Boolean {
                            // check access
                            if (locked && !Premium.features().isPremium) {
                                Premium.features().showPremium("track_fragment_intervals", act as ActivityBase)
                                return true
                            }
                            setInterval(value)
                            return true
                        }
                    })
        }

        // custom interval
        parent.add(0, 1000, 0,
                Premium.features().getLabel(R.string.define))
                .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                    override fun onMenuItemClick(it: MenuItem): Boolean {
                        // check access
                        if (!Premium.features().isPremium) {
                            Premium.features().showPremium("track_fragment_intervals", act as ActivityBase)
                            return true
                        }

                        // show dialog, request code is handled in onActivityResult
                        val builder = Dialogs.Builder(12039)
                        builder.setIcon(R.drawable.ic_edit)
                        builder.setTitle(buildTitle())
                        // The stored interval is in meters and is shown in local units, rounded:
                        // 500 m becomes 500 × 3.2808 = 1640.4, shown as "1640".
                        builder.setValue(Math.round(if (UtilsFormat.units.isImperial || UtilsFormat.units.isUsary) {
                            IntervalSettings.interval * 3.2808f
                        } else {
                            IntervalSettings.interval
                        }).toString())
                        builder.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED)
                        builder.setSigned(false)
                        Dialogs.show(this@TrackFragmentIntervals, builder)
                        return true
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // check which dialog is in question
        when (requestCode) {
            12039 -> {
                // get string
                val result = Dialogs.getInputResult(resultCode, data)
                // Only a non-null input result is applied; otherwise nothing changes.
                if (result != null) {
                    // Typed values are in local units and are converted back to meters before
                    // checking: 1640 ft becomes 1640 / 3.2808 ≈ 499.9 m.
                    setInterval(convertDistance(NumberParser.parseFloat(result)))
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun setInterval(newInterval: Float) {
        // check value
        if (newInterval < 100.0f) {
            Logger4.d("setNewInterval($newInterval), invalid value")
            val text = ResourceUtils.getS(R.string.interval_must_be_greater_then_X,
                    UtilsFormat.units.formatLocal(100.0, true))
            ErrorLogger.showMessage(text, ErrorLogger.Duration.LONG)
            return
        }

        // set interval in settings
        IntervalSettings.interval = newInterval

        // parse intervals
        val iterator = Intervals(Intervals.Type.DISTANCE, newInterval)
        // An invalid track is not calculated, so the items the iterator holds without a
        // calculation decide whether the empty panel appears.
        if (TrackUtils.isValid(act.track, true)) {
            iterator.calculate(act.track)
        }
        intervals = iterator.items.toMutableList()
        // On an empty result, the info panel replaces the list and the previous adapter is left in
        // place.
        if (intervals.size == 0) {
            loadingSwitcher!!.showInfo(
                    R.drawable.var_panel_info_empty_01,
                    ResourceUtils.getS(R.string.track_cannot_show_intervals),
                    ResourceUtils.getS(R.string.track_cannot_show_intervals_desc))
            return
        }

        // add headers
        val sections = SectionBuilder("")
        sections.addHeader(recyclerView!!)

        // set recycler
        recyclerView!!.adapter = IntervalsAdapter(act, intervals).apply {
            addHeaderView(View.inflate(act, R.layout.view_list_adapter_track_intervals_header, null))
        }
        sections.addContent(recyclerView!!)
        loadingSwitcher!!.show()
    }

    /**
     * One-entry popup anchored to the tapped row. Choosing "show on map" selects that item on the
     * track, together with the whole interval list.
     */
    private fun showIntervalPopup(view: View, data: Intervals.Item) {
        PopupMenuEx(act as Context, view).also { menu ->
            // fill menu
            menu.addItem(0, R.string.show_on_map, R.drawable.ic_map)

            // add filter
            menu.setFilter { (id) ->
                if (id.toInt() == 0) {
                    IntervalSettings.select(act.track, intervals, data)
                }
                true
            }
        }.show()
    }

    /**
     * Inverse of the dialog's prefill conversion: feet to meters when units are imperial or
     * isUsary, otherwise unchanged.
     */
    private fun convertDistance(dist: Float): Float {
        return if (UtilsFormat.units.isImperial || UtilsFormat.units.isUsary) {
            dist / 3.2808f
        } else {
            dist
        }
    }


    /**
     * Inner class, so that row clicks can reach showIntervalPopup and, through it, the fragment's
     * current intervals.
     */
    inner class IntervalsAdapter(context: Context, items: List<Intervals.Item>)
        : RecyclerAdapterBase<Intervals.Item, ItemHolder>(context, items) {

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(inflater.inflate(R.layout.view_adapter_item_track_interval, parent, false))
        }

        override fun onBindViewHolder(holder: ItemHolder, item: Intervals.Item, position: Int) {
            // The click callback gets the clicked view, which serves as the popup's anchor.
            holder.bind(item) {
                showIntervalPopup(it, item)
            }
        }
    }
}
