/*
 * Keeps whether a dashboard is shown and the file name of the last one chosen, both stored in
 * AppSettings. Choices come from the dialog's list or from selectDashboard and disableDashboard;
 * the latter two pass the value through apply and clear both fields if apply reports failure.
 * onValueChanged hands the state to the main map activity, which opens or closes the dashboard.
 * activeDashboard combines both fields and returns the name only while the dashboard is shown.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.os.Bundle
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.AppContext
import o.AppSettings
import o.BasePreference
import app.DialogBuilder
import o.FileUtils
import o.MenuAdapter
import o.MenuListBuilder
import o.ResourceUtils
import o.SpinnerItem
import o.StatViewFactory
import o.StringUtils
import app.Logger4
import com.dradenia.locus.gis.core.MainActivityGis
import o.title

/**
 * Preference dialog which hold dashboard selection
 */
class PrefDashboardSelection : BasePreference(
        R.string.dashboard,
        R.string.dashboard_desc,
        "KEY_DIA_DASHBOARD_SELECTION") {

    /**
     * Flag if dashboard should be displayed
     */
    private var showDashboard: Boolean = false

    /**
     * @return last selected dashboard (by file name)
     */
    var lastDashboard: String = ""
        /**
         * The setter is private, but the nested PrefDialog also writes this field.
         */
        private set

    /**
     * @return currently active dashboard (empty string is none)
     */
    val activeDashboard: String
        get() = if (showDashboard)
            /**
             * The name is kept while hidden, so turning the dashboard back on can reuse it.
             */
            lastDashboard
        else
            ""

    init {
        // initialize preference
        initialize(AppSettings.instance)
    }

    override fun loadSettings(settingsEx: AppSettings) {
        // The current field values (false and an empty string at first) are the defaults when keys
        // are missing.
        showDashboard = settingsEx.get("KEY_B_MAP_SCREEN_SHOW_DASHBOARD", showDashboard)
        lastDashboard = settingsEx.get("KEY_S_MAP_SCREEN_LAST_DASHBOARD", lastDashboard)
    }

    override fun saveSettings(settingsEx: AppSettings) {
        // save values
        settingsEx.put("KEY_B_MAP_SCREEN_SHOW_DASHBOARD", showDashboard)
        settingsEx.put("KEY_S_MAP_SCREEN_LAST_DASHBOARD", lastDashboard)
    }

    override fun onValueChanged() {
        // update dashboard
        (AppContext.getMainActivity() as? MainActivityGis)?.let {
            if (!it.isFinishing) {
                if (showDashboard) {
                    it.openDashboard(lastDashboard)
                } else {
                    it.closeDashboard(true)
                }
                // Returning here skips the warning, which is logged only when no usable activity
                // was found.
                return
            }
        }
        Logger4.w("PrefDashboardSelection", "onValueChanged(), main activity is in invalid state")
    }

    override fun createDialog(act: ActivityBase): PrefDialogUi<*> {
        return PrefDialog()
    }

    override fun getSummary(): CharSequence {
        // When shown, a dashboard without info from StatViewFactory falls back to the file name
        // taken from its path.
        return if (showDashboard) {
            val info = StatViewFactory.getInfo(lastDashboard)
            if (info != null) {
                info.title
            } else {
                FileUtils.getName(lastDashboard)
            }
        } else {
            ResourceUtils.getS(R.string.disable)
        }
    }

    // ===== MAIN HANDLING =====

    /**
     * Allows to directly set current selected dashboard.
     *
     * @param path given dashboard id (file name)
     */
    fun selectDashboard(path: String) {
        // An empty path hides the dashboard: selectDashboard("") leaves showDashboard false and
        // lastDashboard empty.
        showDashboard = StringUtils.isNotEmpty(path)
        lastDashboard = path
        applyDashboard(true, true)
    }

    /**
     * Allow to disable dashboards.
     */
    fun disableDashboard() {
        // lastDashboard is left as it is, so activeDashboard becomes empty while the last name
        // stays stored.
        showDashboard = false
        applyDashboard(true, true)
    }

    /**
     * Apply current value; on failure reset dashboard selection.
     */
    private fun applyDashboard(checkInit: Boolean, forceChange: Boolean) {
        // When apply returns false, both fields are reset, leaving no dashboard selected.
        if (!apply(Unit, checkInit, forceChange)) {
            showDashboard = false
            lastDashboard = ""
        }
    }

    /**
     * Specification of dialog for this preference
     */
    class PrefDialog : PrefDialogUi<PrefDashboardSelection>() {

        override fun createContent(savedInstanceState: Bundle?, factory: PrefDashboardSelection): CustomDialog {
            // custom content
            val activity = activity!!
            // If no dashboard view can be made, an empty menu list is used, so the dialog still
            // offers the disable row.
            val view = StatViewFactory.createView(activity)
                    ?: MenuListBuilder(activity) { setItems(ArrayList()) }.build()
            val adapter = view.adapter as MenuAdapter
            // add "disable" option
            adapter.addItem(SpinnerItem(0L) { setTitle(R.string.dashboard_disable); setIcon(R.drawable.ic_cancel) }, 0)
            // create dialog
            val builder = CustomDialog.Builder(activity, true).apply {
                setPosition(CustomDialog.Position.MIDDLE)
                setTitle(factory.title)
                setView(view, true)
                (view.adapter as MenuAdapter).setItemClickListener(object : MenuAdapter.ItemClickListener {
                    override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                        // get dashboard ID
                        val dashboardId = item.value as String? ?: ""
                        // update preference only if it has changed
                        if (factory.showDashboard != StringUtils.isNotEmpty(dashboardId) ||
                                factory.lastDashboard != dashboardId) {
                            // save
                            factory.showDashboard = StringUtils.isNotEmpty(dashboardId)
                            factory.lastDashboard = dashboardId
                            this@PrefDialog.logState()
                        }
                        // The dialog closes on every click, whether or not anything changed.
                        this@PrefDialog.dismiss()
                    }
                })
            }
            return builder.create()
        }
    }

    companion object
}
