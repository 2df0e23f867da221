/*
 * Builds the inline main menu shown on a geocache point screen and routes each chosen entry to an
 * action on the hosting PointScreen. Menu rows are SpinnerItems keyed by the fixed numeric ids
 * below. The click listener dispatches on that id, and the checked listener saves the checkable
 * "computed" flag back into the point. onAttach must run before createContent, because every step
 * reads act.point.geocacheData and asserts with !! that it is non-null. The add-waypoint row also
 * carries an overflow action that opens a second dialog. Each choice there copies the point and
 * opens PointScreenAddWptFragment with a starting location and a mode number.
 */
package com.dradenia.locus.gui.activities.point.menu

import common.CustomDialog

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragment2
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import com.dradenia.locus.geocaching.gui.HintDialog
import com.dradenia.locus.gui.activities.point.PointScreen
import o.AppFeatures
import o.BaseActivity2
import o.ContentBuilder
import o.ContentHolder
import app.DialogBuilder
import o.IntentHelper
import o.GcWaypoint
import o.GeocachingHelper
import o.Location2
import o.LocationFilter
import o.MapThemeListView
import o.MenuAdapter
import o.MenuListBuilder
import o.SpinnerItem
import o.ResourceUtils
import o.WaypointMapper

/**
 * Main menu for the [PointScreen].
 *
 * @constructor Default public constructor required for fragment system.
 */
class PointScreenMainMenu : DialogFragment2() {

    /**
     * Assigned in onAttach by casting the context, so this menu can only be attached to a
     * PointScreen; any other host throws ClassCastException.
     */
    private lateinit var act: PointScreen

    /**
     * Menu ids stay Int here but are compared against SpinnerItem.id, which is a Long, hence the
     * toLong() calls in every listener.
     */
    private val hintItemId = 1001
    private val logVisitItemId = 1002
    private val trackableItemId = 1003
    private val notesItemId = 1004
    private val webPageItemId = 1005
    private val offlinizerItemId = 1006
    private val computedItemId = 1007
    private val settingsItemId = 1008
    private val addWaypointItemId = 1009
    private val calendarItemId = 1010

    override val logTag: CharSequence
        get() = ResourceUtils.getS(R.string.main_menu)

    override val defaultDisplayStyle: DialogFragmentEx.DisplayStyle
        get() = DialogFragmentEx.DisplayStyle.INLINE

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // set default activity
        act = ctx as PointScreen
    }

    /**
     * Item order in this list is the display order, with headers splitting it into general, tools
     * and various groups; the holder's view is later cast to RecyclerView, which relies on the
     * scroll type set below.
     */
    override fun createContent(gen: ContentBuilder, bundle: Bundle?): ContentHolder {
        // prepare common list of items
        val items = mutableListOf<SpinnerItem>().apply {
            // general items
            addMenuItem(this, hintItemId)
            addMenuItem(this, logVisitItemId)
            addMenuItem(this, trackableItemId)
            addMenuItem(this, notesItemId)

            // tools
            add(SpinnerItem.header(R.string.tools))
            addMenuItem(this, addWaypointItemId)
            addMenuItem(this, offlinizerItemId)
            // The calendar entry is added only when GeocachingHelper.isAllowed accepts this
            // cache's type, so the ids present can vary per point.
            if (GeocachingHelper.isAllowed(act.point.geocacheData!!.type)) {
                addMenuItem(this, calendarItemId)
            }

            // various
            add(SpinnerItem.header(R.string.various))
            addMenuItem(this, computedItemId)
            addMenuItem(this, webPageItemId)
            addMenuItem(this, settingsItemId)
        }

        // Must be set before createHolder so the holder's view is a RecyclerView; the cast in
        // attachTo would fail otherwise.
        gen.scrollType = ContentBuilder.ScrollType.RECYCLER_VIEW
        return gen.createHolder().apply {
            MenuListBuilder(act) {
                setAdapter(object : MenuAdapter(act, items) {
                    // The add-waypoint row gets a trailing overflow icon that opens the projection
                    // dialog. The computed row is left unchanged. Every other row clears its menu
                    // icon, so an icon does not carry over when a row view is reused.
                    override fun bindItem(view: MapThemeListView, item: SpinnerItem, position: Int) {
                        when (item.id) {
                            computedItemId.toLong() -> {}
                            addWaypointItemId.toLong() -> {
                                view.setMenuItem(R.drawable.ic_more_ver) {
                                    showAddWaypointDialog()
                                }
                            }
                            else -> view.clearMenuItem()
                        }
                    }
                })

                // Most branches fall through to closeMenu; log visit, computed and add waypoint
                // return early, so the menu is not closed from here for those.
                setOnItemClickListener(object : MenuAdapter.ItemClickListener {
                    override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                        when (item.id) {
                            hintItemId.toLong() -> HintDialog.showHint(act, act.point.geocacheData!!.hint)
                            logVisitItemId.toLong() -> {
                                act.showLogYourVisit()
                                return
                            }
                            trackableItemId.toLong() -> act.pointMenu.showTrackables()
                            notesItemId.toLong() -> act.pointMenu.showNotes()
                            webPageItemId.toLong() -> IntentHelper.openUrl(act, act.point.geocacheData!!.path)
                            offlinizerItemId.toLong() -> act.pointMenu.showOfflinizer(act.point)
                            // The calendar action runs only inside the feature-check callback, so
                            // nothing is added if the check does not pass.
                            calendarItemId.toLong() -> AppFeatures.checker.checkFeature("geocaching_add_to_calendar", act) {
                                GeocachingHelper.addToCalendar(act.point, act)
                            }
                            // Tapping the computed row does nothing here; its state change is
                            // handled by the checked listener below.
                            computedItemId.toLong() -> return
                            settingsItemId.toLong() -> BaseActivity2.openHelp(act, 70)
                            addWaypointItemId.toLong() -> {
                                // add basic waypoint
                                val item2 = GeocachingHelper.copyOf(act.point)!!
                                act.openFragment(PointScreenAddWptFragment::class.java, PointScreenAddWptFragment.createArguments(item2, 0), true)
                                return
                            }
                        }

                        act.closeMenu()
                    }
                })

                // Reacts only to the computed row: the new checked state is written into the
                // geocache data and saved at once, without closing the menu.
                setOnItemCheckedListener(object : MenuAdapter.ItemCheckedListener {
                    override fun onItemChecked(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                        if (item.id == computedItemId.toLong()) {
                            act.point.geocacheData!!.isComputed = item.isChecked
                            act.saveWithoutCallback()
                        }
                    }
                })

                build()
            }.attachTo(view as RecyclerView)
        }
    }

    /**
     * Maps an id to its title and icon; an id with no branch still adds an item, just without
     * title or icon. Titles of feature-gated entries go through AppFeatures.checker.getString
     * instead of a plain resource.
     */
    private fun addMenuItem(items: MutableList<SpinnerItem>, id: Int) {
        items.add(SpinnerItem(id.toLong()).also {
            when (id) {
                hintItemId -> {
                    it.setTitle(R.string.hint)
                    it.setIcon(R.drawable.ic_hint)
                }
                logVisitItemId -> {
                    it.setTitle(R.string.log_visit)
                    it.setIcon(R.drawable.ic_field_notes)
                }
                trackableItemId -> {
                    it.setTitle(AppFeatures.checker.getString(R.string.log_trackable))
                    it.setIcon(R.drawable.ic_gc_item_trackable)
                }
                notesItemId -> {
                    it.setTitle(R.string.notes)
                    it.setIcon(R.drawable.ic_gc_note)
                }
                webPageItemId -> {
                    it.setTitle(R.string.web_page)
                    it.setIcon(R.drawable.ic_www)
                }
                offlinizerItemId -> {
                    it.setTitle(AppFeatures.checker.getString(R.string.geocache_offlinizer))
                    it.setIcon(R.drawable.ic_gc_offlinizer)
                }
                calendarItemId -> {
                    it.setTitle(AppFeatures.checker.getString(R.string.add_to_calendar))
                    it.setIcon(R.drawable.ic_calendar)
                }
                computedItemId -> {
                    it.setTitle(R.string.computed)
                    it.setIcon(R.drawable.ic_gc_computed)
                    it.isCheckable = true
                    // The checkbox starts from the stored flag, so reopening the menu shows the
                    // last saved value.
                    it.isChecked = act.point.geocacheData!!.isComputed
                }
                settingsItemId -> {
                    it.setTitle(R.string.settings)
                    it.setIcon(R.drawable.ic_settings_geocaching)
                }
                addWaypointItemId -> {
                    it.setTitle(R.string.add_new_waypoint)
                    it.setIcon(R.drawable.ic_point_add)
                }
            }
        })
    }

    /**
     * Builds the projection dialog. The entries for projecting from the cache and from the
     * clipboard use fixed ids 100 and 200, while each waypoint entry's id is its index in wpts and
     * its GcWaypoint is stored as the tag.
     */
    private fun showAddWaypointDialog() {
        // prepare list of items
        val items = mutableListOf<SpinnerItem>().apply {
            // project from waypoint
            add(SpinnerItem(100L) {
                setTitle(R.string.add_new_waypoint_project_from_cache)
                setIcon(WaypointMapper.toProject(act.point))
            })

            // project from clipboard
            add(SpinnerItem(200L) {
                setTitle(R.string.add_new_waypoint_clipboard)
                setIcon(R.drawable.ic_clipboard)
            })

            // add waypoints of the geocache with a valid location
            val wpts = mutableListOf<GcWaypoint>()
            // Only waypoints that pass LocationFilter.check are listed. For example, with
            // waypoints [A invalid, B valid, C valid], B gets id 0 and C gets id 1.
            for (i in 0 until act.point.geocacheData!!.waypoints.size) {
                val gcWpt = act.point.geocacheData!!.waypoints[i] as GcWaypoint
                if (LocationFilter.check(gcWpt.latitude, gcWpt.longitude)) {
                    wpts.add(gcWpt)
                    // Read after the add, so size - 1 is the index the waypoint just took in wpts.
                    add(SpinnerItem((wpts.size - 1).toLong()) {
                        setTitle(ResourceUtils.getS(R.string.add_new_waypoint_project_from_X, gcWpt.name))
                        setIcon(GeocachingHelper.iconFor(gcWpt.type))
                        setTag(gcWpt)
                    })
                }
            }
        }

        // show dialog with items
        DialogBuilder.show(
            CustomDialog.Builder(act, true)
                .setHeader(R.string.add_new_waypoint, R.drawable.ic_add),
            items, object : DialogBuilder.OnItemSelectedListener {

            // Returns true on every path, including when a waypoint entry lacks its tag and
            // nothing is opened.
            override fun onItemSelected(item: SpinnerItem): Boolean {
                when (item.id.toInt()) {
                    100 -> {
                        // set waypoint basics
                        val item2 = GeocachingHelper.copyOf(act.point)!!
                        // Both fixed entries start from the cache's own location and differ only
                        // in the mode number passed to createArguments.
                        item2.base.location = act.point.base
                        act.openFragment(PointScreenAddWptFragment::class.java, PointScreenAddWptFragment.createArguments(
                            item2,
                            10111
                        ), true)
                    }

                    200 -> {
                        // set waypoint basics
                        val item2 = GeocachingHelper.copyOf(act.point)!!
                        item2.base.location = act.point.base
                        act.openFragment(PointScreenAddWptFragment::class.java, PointScreenAddWptFragment.createArguments(
                            item2,
                            10113
                        ), true)
                    }

                    else -> {
                        // try to use existing waypoint
                        val gcWpt = item.getTag() as? GcWaypoint ?: return true

                        // set waypoint basics
                        val item2 = GeocachingHelper.copyOf(act.point)!!
                        // A waypoint entry starts from that waypoint's coordinates, read from the
                        // tag rather than looked up by id.
                        item2.base.location = Location2(gcWpt.latitude, gcWpt.longitude)
                        act.openFragment(PointScreenAddWptFragment::class.java, PointScreenAddWptFragment.createArguments(
                            item2,
                            10111
                        ), true)
                    }
                }

                return true
            }
        })
    }
}
