/*
 * Drives the five dashboard item views of the main activity. It finds them, hides them all when
 * the top dashboard is not supported, and lets a toggle button fade them in or out together. Items
 * one and two are always set up with fixed panel ids. Items three to five each hold a
 * DashboardItem whose id the user picks in a dialog; a pick is saved and every panel is redrawn. A
 * redraw sets colors, icon and alpha on each view, then hands all views with the current geometry
 * to Notifier, and geometry events from the event bus repeat that last step. findViews must run
 * before any other method, since every view field is lateinit.
 */
package com.dradenia.locus.gis.features.mainActivity.components

import android.view.View
import android.widget.ImageButton
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.features.mainActivity.components.MacBase
import com.dradenia.locus.gis.core.MainActivityGis
import o.BasicDashboardValues
import o.DashboardItem
import o.DashboardItemView
import o.DashboardValueFactory
import o.DashboardValues
import o.Dialogs
import o.Geometry
import o.GeometryEvents
import o.GeometryState
import o.GeometryTool
import o.IconFactory as IconLoader
import o.IconSize
import o.ListItem
import o.LogFormatter
import o.LogLevel
import o.LruTileMap
import o.Notifier
import o.Panels
import o.AppSettings
import o.ResourceUtils
import org.greenrobot.eventbus.Subscribe
import o.ThemeColors
import o.ViewAnimation
import o.hide
import o.isHidden
import o.setVisibilityAnimated
import org.greenrobot.eventbus.ThreadMode
import o.LogCategory
import app.Logger4

/**
 * Main panel controller for dashboards (we have 5).
 */
class MacPanelDashboard(actGis: MainActivityGis) : MacBase(actGis) {

    private lateinit var toggleButton: ImageButton
    private lateinit var dashboardItemView1: DashboardItemView
    private lateinit var dashboardItemView2: DashboardItemView
    private lateinit var dashboardItemView3: DashboardItemView
    private lateinit var dashboardItemView4: DashboardItemView
    private lateinit var dashboardItemView5: DashboardItemView
    
    // Ids
    private val divider3 = DashboardItem("KEY_I_MAC_PANEL_DASHBOARD_DIV_03", DashboardValues.primary().id)
    private val divider4 = DashboardItem("KEY_I_MAC_PANEL_DASHBOARD_DIV_04", 1015)
    private val divider5 = DashboardItem("KEY_I_MAC_PANEL_DASHBOARD_DIV_05", DashboardValues.tertiary().id)
    /**
     * The three user-selectable items; onDivider checks their current ids so one value cannot be
     * picked for two items.
     */
    private val dividers = arrayOf(divider3, divider4, divider5)

    override fun findViews() {
        // views
        dashboardItemView1 = getMainActivity().findViewById(R.id.dashboard_item_view_01)
        dashboardItemView2 = getMainActivity().findViewById(R.id.dashboard_item_view_02)
        dashboardItemView3 = getMainActivity().findViewById(R.id.dashboard_item_view_03)
        // Only items three to five get click listeners, so the first two items cannot have their
        // value changed by the user.
        dashboardItemView3.setOnClickListener(::onDivider3Click)
        dashboardItemView4 = getMainActivity().findViewById(R.id.dashboard_item_view_04)
        dashboardItemView4.setOnClickListener(::onDivider4Click)
        dashboardItemView5 = getMainActivity().findViewById(R.id.dashboard_item_view_05)
        dashboardItemView5.setOnClickListener(::onDivider5Click)

        // initialize dashboard toggle button
        toggleButton = getMainActivity().findViewById(R.id.ib_dashboard_toggle)
        toggleButton.setOnClickListener(::onToggleClick)

        // hide all if not supported
        if (!ResourceUtils.getBoolean(R.bool.param_support_top_main_dashboard)) {
            dashboardItemView1.hide()
            dashboardItemView2.hide()
            dashboardItemView3.hide()
            dashboardItemView4.hide()
            dashboardItemView5.hide()
            toggleButton.hide()
        }
    }

    override fun views(): Array<View> {
        // The toggle button is left out; only the five dashboard items are returned.
        return arrayOf<View>(dashboardItemView1, dashboardItemView2, dashboardItemView3,
                dashboardItemView4, dashboardItemView5)
    }

    /*****************************
     * Controlling panel dashboard
     *****************************/

    override fun updateViews() {
        updatePanels()
    }

    /**
     * Change toggle button - update image and visibility factor.
     */
    private fun updateToggle() {
        // The first item's visibility stands for the whole group. If it is hidden, the arrow turns
        // up and all five fade in; otherwise the arrow turns down and all five fade out to GONE.
        val show = dashboardItemView1.isHidden()
        if (show) {
            IconLoader.fromRes(R.drawable.ic_arrow_basic_up).into(toggleButton)
        } else {
            IconLoader.fromRes(R.drawable.ic_arrow_basic_down).into(toggleButton)
        }
        val visibility = if (show) View.VISIBLE else View.GONE
        dashboardItemView1.setVisibilityAnimated(visibility, ViewAnimation.Type.ALPHA)
        dashboardItemView2.setVisibilityAnimated(visibility, ViewAnimation.Type.ALPHA)
        dashboardItemView3.setVisibilityAnimated(visibility, ViewAnimation.Type.ALPHA)
        dashboardItemView4.setVisibilityAnimated(visibility, ViewAnimation.Type.ALPHA)
        dashboardItemView5.setVisibilityAnimated(visibility, ViewAnimation.Type.ALPHA)
    }

    /**
     * Based on the panel type and user preferences, configure all items.
     */
    private fun updatePanels() {
        val logConfig = LogCategory.default
        // Logs only when the default category's minimum priority is DEBUG or lower.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "setPanels()")
        }

        // get proper alpha
        val alpha = if (AppSettings.isCompact()) 0f else 14f

        // set items
        setPanelAlpha(dashboardItemView1, BasicDashboardValues.fixedPanel().id, alpha)
        // In compact mode alpha is 0, which setPanelAlpha treats as "leave unchanged", so compact
        // mode keeps each view's previous alpha rather than clearing it.
        setPanelAlpha(dashboardItemView2, DashboardValues.fixedPanel().id, alpha)
        setPanelAlpha(dashboardItemView3, divider3.id, alpha)
        setPanelAlpha(dashboardItemView4, divider4.id, alpha)
        setPanelAlpha(dashboardItemView5, divider5.id, alpha)

        // notify about current geometry
        updateAll(GeometryState.current())
    }

    /**
     * Update dashboard divider in specific item.
     * @param el view to update
     * @param id divider ID
     * @param alphaValue optional alpha value (zero or negative value if won't change)
     */
    private fun setPanelAlpha(el: DashboardItemView, id: Int, alphaValue: Float) {
        // The lambda fills dialInfo for this view. Rows A and C take the panel color, rows B and D
        // are zeroed, and row E is the icon for this id, tinted with the panel color.
        Panels.animate(el, id) { dialInfo ->
            // set colors and icon
            dialInfo.rowA = ThemeColors.getPanelColor()
            dialInfo.rowB = 0
            dialInfo.rowC = ThemeColors.getPanelColor()
            dialInfo.rowD = 0
            dialInfo.rowE = IconLoader.fromRes(DashboardValueFactory.getIcon(id))
                .size(IconSize.DEFAULT)
                .tint(ThemeColors.getPanelColor())
                .toDrawable()

            // set alpha
            if (alphaValue > 0) {
                // Only a positive value is applied: 14f is set, while 0f or a negative value keeps
                // whatever alpha the view already had.
                dialInfo.alpha = alphaValue
            }
        }
    }

    /**
     * Common method for changing type of dashboard item.
     * @param v item that changed type
     */
    private fun onDivider(v: DashboardItem) {
        // list of all selectable values
        val items = ArrayList<ListItem>()
        items.add(DashboardValues.primary().toListItem())
        items.add(DashboardValues.secondary().toListItem())
        items.add(DashboardValues.tertiary().toListItem())
        items.add(BasicDashboardValues.selectable().toListItem())
        // Built straight from the same id that divider4 starts with, unlike the other entries,
        // which come from value objects.
        items.add(DashboardValueFactory.createListItem(1015))
        items.add(DashboardValues.quaternary().toListItem())

        // The item's own current value is marked selected and skipped, so it is never disabled.
        // Any other entry whose id is held by one of the three dividers is disabled. For example,
        // if divider3 holds the primary id and the user taps item four, the primary entry shows
        // but cannot be chosen.
        for (item in items) {
            // check if it's current divider
            if (item.id.toInt() == v.id) {
                item.setSelected(true)
                continue
            }

            // disable divider already used by another item
            val occupiedBy = dividers.firstOrNull { it.id == item.id.toInt() }
            if (occupiedBy != null) {
                item.setEnabled(false)
            }
        }

        // show dialog
        Dialogs.show(Dialogs.Params(getMainActivity(), true), items) { item ->
            // change type
            v.save(item.id.toInt())

            // update panels
            updatePanels()
            // The new id is saved before updatePanels runs, because updatePanels reads the divider
            // ids again. The lambda then returns true to the dialog.
            true
        }
    }

    /**
     * Event about change of size of some elements!
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(gt: GeometryEvents.Event) {
        // Delivered on the main thread, where the view updates in updateAll can run.
        updateAll(gt.value())
    }

    /**
     * Notify about dashboard items with current geometry.
     * @param gt geometry tool
     */
    private fun updateAll(gt: GeometryTool) {
        // Views are keyed by their own panelId rather than by divider ids, then passed with the
        // geometry to Notifier.
        val m = LruTileMap<DashboardItemView>()
        m.put(dashboardItemView1.panelId, dashboardItemView1)
        m.put(dashboardItemView2.panelId, dashboardItemView2)
        m.put(dashboardItemView3.panelId, dashboardItemView3)
        m.put(dashboardItemView4.panelId, dashboardItemView4)
        m.put(dashboardItemView5.panelId, dashboardItemView5)
        Notifier.notify(m, gt)
    }

    /**************************
     * Notifier listener
     **************************/

    override fun adjustGeometry(gt: Geometry): Geometry {
        // Returns the geometry it is given, unchanged.
        return gt
    }

    private fun onDivider3Click(v: View) {
        onDivider(divider3)
    }

    private fun onDivider4Click(v: View) {
        onDivider(divider4)
    }

    private fun onDivider5Click(v: View) {
        onDivider(divider5)
    }

    private fun onToggleClick(v: View) {
        // Each click flips the group between shown and hidden.
        updateToggle()
    }

    /** Shows or hides the panel as its toggle button does, if it is not so already. */
    fun setShown(show: Boolean) {
        // Equality means the current state is the opposite of the one asked for. setShown(true)
        // with the items hidden shows them, and setShown(false) with them visible hides them; in
        // both other cases nothing happens.
        if (dashboardItemView1.isHidden() == show) {
            updateToggle()
        }
    }
}
