package com.dradenia.locus.features.mainActivity.panelHelper

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dradenia.locus.core.R
import com.dradenia.locus.features.mainActivity.components.MacBase
import com.dradenia.locus.features.mainActivity.components.MacScreenLock
import o.HardwareButtonPrefs
import o.LogLevel
import o.LongPref
import com.dradenia.locus.gis.core.MainActivityGis as MainActivity
import o.ViewAnimation
import common.DrawerSpaceLayout
import o.PanelProvider
import o.PanelState
import o.PrefsRegistry
import o.ResourceUtils
import app.DeviceInfo
import o.LogCategory
import o.LogFormatter
import app.Logger4

/**
 * Helper class which provides panel visibility management, layout and state persistence.
 */
class PanelHelper(
    private val activity: MainActivity,
    private val panelInfo: PanelProvider
) : DefaultLifecycleObserver {

    /**
     * Bit 3, value 8.
     */
    companion object {

        /**
         * Value passed to the panel controller while the screen lock panel is locked.
         */
        const val LOCK_FLAG = 1 shl 3
    }

    init {
        // register panel helper to activity lifecycle
        activity.lifecycle.addObserver(this)
    }

    /**
     * Starts empty, so calls made before reloadPanels iterate over nothing.
     */
    private var panels: List<MacBase> = ArrayList()

    /**
     * Kept as one instance so removeCallbacks can find and cancel the pending post.
     */
    private val refreshRunnable = Runnable { layoutPanels() }

    private val showRunnable = Runnable { autoHidePanels() }

    /**
     * Reload the map panel manager.
     */
    fun reloadPanels() {
        // reload all panels and load their settings
        panels = ArrayList<MacBase>().also { panelList ->
            panelInfo.fillPanels(panelList)
        }
        // Settings must be loaded before the loop below reads panelConfig().
        panels.forEach { panelItem ->
            panelItem.loadFromPreferences()
        }

        // hide panels according to their setting and configuration
        panels.forEach { panelItem ->
            if (panelItem.panelConfig().id() == -1) {
                // Panels with ID -1 keep whatever visibility they already have.
                return@forEach
            }

            when {
                // user actively want panel to be hidden
                panelItem.panelConfig().info() == PanelState.HIDDEN -> {
                    // HIDDEN is tested first so the global visibility preference cannot reveal a
                    // panel the user hid.
                    panelItem.hide()
                }

                // show panel if user wants panels visible or panel is set as visible
                HardwareButtonPrefs.panelVisibilityPref.get()
                    || panelItem.panelConfig().info() == PanelState.VISIBLE
                -> {
                    panelItem.show()
                }

                // panel is not permanent and user overrides behavior
                // simply hide the panel
                else -> {
                    // Only AUTO_HIDE and AUTO_HIDE_V2 reach here, and only when the global
                    // preference is off.
                    panelItem.hide()
                }
            }
        }
    }

    /**
     * Get desired [MacBase] instance.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : MacBase> getPanel(c: Class<T>): T? {
        // Returns the first panel whose runtime class equals c exactly, so a subclass instance
        // does not match. When nothing matches, the Unit result of forEach fails the safe cast and
        // null is returned.
        return panels.forEach {
            if (it.javaClass == c) {
                return it as T
            }
        } as? T
    }

    // LIFECYCLE METHODS

    override fun onStart(owner: LifecycleOwner) {
        // Starting again arms a fresh auto hide countdown.
        recallPanelVisibility()
    }

    /**
     * Cancels the pending auto hide so it does not fire while the activity is stopped.
     */
    override fun onStop(owner: LifecycleOwner) {
        clearCallPanelVisibility()
    }

    /**
     * Save panel states.
     */
    fun saveState(save: Bundle) {
        panels.forEach {
            it.onSaveState(save)
        }
    }

    /**
     * Restore panels states. This should be called at the moment, when all panels are already
     * reloaded.
     */
    fun restoreState(save: Bundle) {
        panels.forEach {
            it.onRestoreState(save)
        }
    }

    /* OPTIONSMENU SUPPORT */

    /**
     * Create options menu items of all panels.
     */
    fun createMenu(menu: Menu): Boolean {
        var used = false
        panels.forEach {
            // return true if at least one panel use options menu
            used = it.onCreateOptionsMenu(menu) || used
        }
        return used
    }

    /**
     * Handle menu item pick from options
     */
    fun handleMenuItem(item: MenuItem): Boolean {
        panels.forEach {
            // stop lookup after first success
            if (it.onMenuItemSelected(item)) {
                // The first panel that handles the item wins; order follows fillPanels.
                return true
            }
        }
        return false
    }

    /* VISIBILITY MANAGEMENT */

    /**
     * Immediately layout all given panels (even hidden ones).
     */
    private fun layoutPanels() {
        // check if it's a correct time for performing
        if (!activity.isResumable()) {
            val logConfig = LogCategory.default
            // The level check skips building the message when debug logging is off.
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null), "refreshPanelLayouts, activity not yet ready")
            }
            return
        }

        // notify all panels that we're about to update layout
        panels.forEach {
            // Panels are marked stale before the calculator reads their measures.
            it.invalidateLayout()
        }

        // get knowledge of all screen measures
        val calculator = DrawerSpaceLayout(
            host = activity,
            spaceModifiers = panels,
        )

        // calculate current layout
        val mapLockBound = calculator.anchorOffset(
            DrawerSpaceLayout.AnchorPosition.LC_LB
        )

        // notify all capabilities about bounds update
        activity.capabilities.forEach {
            it.onBoundsChanged()
        }

        // deliver updated values to panel controller
        activity.panelController?.setAvailableHeight(
            calculator.height - mapLockBound.y.toInt()
        )
        activity.panelController?.refresh()

        // get current status
        val panelScreenLock = getPanel(MacScreenLock::class.java)
        // A missing screen lock panel gives null, which is not true, so flags fall back to 0.
        if (panelScreenLock?.isLocked() == true) {
            activity.panelController?.setFlags(LOCK_FLAG)
        } else {
            // Writing 0 clears a lock flag left from an earlier layout.
            activity.panelController?.setFlags(0)
        }

        // notify activity & components about new layout
        activity.applyPanelLayout(calculator)
        activity.mapView.setParentBounds(calculator)
        activity.mapView.sync().redraw()
    }

    /**
     * Send fake event for refresh of layout.
     */
    fun refreshPanelLayouts() {
        // Failures are logged as warnings and not rethrown.
        try {
            // check if panels are ready
            if (!activity.isResumable()) {
                return
            }

            // remove old callbacks
            activity.handler.removeCallbacks(refreshRunnable)

            // schedule new layout
            activity.handler.postDelayed(refreshRunnable, 300L)
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(logConfig, null), "refreshPanelLayouts()")
            }
        }
    }

    /**
     * Show panels in VISIBLE, AUTO_HIDE or AUTO_HIDE_V2 state, either all of them (panel ID 0) or
     * only those with the given panel ID. HIDDEN panels are not touched.
     */
    fun showPanels(panelId: Int = 0, animation: ViewAnimation.Type? = ViewAnimation.Type.ALPHA) {
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "showPanels($panelId, $animation)")
        }
        if (!activity.isResumable()) {
            val warnConfig = LogCategory.default
            if (warnConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(warnConfig, null), "show($panelId, $animation), screen is not yet ready")
            }
            return
        }

        // iterate over all panels and show desired ones
        for (panelItem in panels) {
            // Panel ID 0 matches every panel.
            if ((panelId != 0) && (panelId != panelItem.panelConfig().id())) {
                continue
            }
            when (panelItem.panelConfig().info()) {
                PanelState.VISIBLE,
                PanelState.AUTO_HIDE,
                PanelState.AUTO_HIDE_V2 -> {
                    panelItem.show(animation)
                }

                // hidden according to user's settings, do not touch this panel
                else -> {
                    // do nothing
                }
            }
        }

        // refresh panel layout and request auto hidden
        refreshPanelLayouts()
        // Showing panels restarts the auto hide countdown.
        recallPanelVisibility()
    }

    /**
     * Simulate actions which are processed when main temporary panels are auto hidden. Auto hidden
     * panels are AUTO_HIDE and AUTO_HIDE_V2.
     */
    private fun autoHidePanels(animation: ViewAnimation.Type? = ViewAnimation.Type.ALPHA) {
        // check if activity is ready
        if (!activity.isResumable()) {
            return
        }

        // do not call animation according to user settings
        when (PrefsRegistry.menuHideOrientation.getIntValue()) {
            // Mode 0 always auto hides, 1 only on phones, 2 only on tablets; any other value
            // disables auto hide.
            0 -> {
            }
            1 -> {
                if (DeviceInfo.isTablet) {
                    return
                }
            }
            2 -> {
                if (!DeviceInfo.isTablet) {
                    return
                }
            }
            else -> {
                return
            }
        }

        // auto hide only temporary panels
        panels.forEach { panelItem ->
            if ((panelItem.panelConfig().info() == PanelState.AUTO_HIDE)
                || (panelItem.panelConfig().info() == PanelState.AUTO_HIDE_V2)) {
                panelItem.hide(animation)
            }
        }

        // refresh panel layout and reset auto hide task
        refreshPanelLayouts()
        // Panels are already hidden, so any pending auto hide is dropped.
        clearCallPanelVisibility()
    }

    /**
     * Update panels visibility to defaults, based on current user settings and depending on a
     * specific panel ID.
     */
    fun updateVisibility(panelId: Int) {
        panels.forEach {
            if ((panelId == 0) || (panelId == it.panelConfig().id())) {
                when(it.panelConfig().info()) {
                    PanelState.VISIBLE,
                    PanelState.AUTO_HIDE,
                    PanelState.AUTO_HIDE_V2 -> it.show(ViewAnimation.Type.ALPHA)
                    PanelState.HIDDEN -> it.hide(ViewAnimation.Type.ALPHA)
                    else -> {}
                }
                // Only marks the layout stale; no layout pass is scheduled here.
                it.invalidateLayout()
            }
        }
    }

    /**
     * If [allPanelsHidden] returns `false`, temporary panels are auto hidden, otherwise all panels
     * are shown.
     */
    fun showOrHide() {
        if (!allPanelsHidden()) {
            autoHidePanels(ViewAnimation.Type.ALPHA)
        } else {
            showPanels(0, ViewAnimation.Type.ALPHA)
        }
    }

    /**
     * Is every of visible panels hidden?
     *
     * @return `true` if no visible, not extended panel is found
     */
    private fun allPanelsHidden(): Boolean {
        for (panelItem in panels) {
            when (panelItem.panelConfig().info()) {

                // verify only visible, permanent and auto hide panels
                PanelState.VISIBLE,
                PanelState.AUTO_HIDE,
                PanelState.AUTO_HIDE_V2 -> {
                    // Extended panels do not count as visible.
                    if (!panelItem.isExtended() && panelItem.isVisible()) {
                        return false
                    }
                }

                else -> {}
            }
        }
        // Also true when there are no panels.
        return true
    }

    /**
     * Call new visibility into future.
     */
    private fun recallPanelVisibility() {
        try {
            // check if activity is ready
            if (!activity.isResumable()) {
                return
            }

            // get new timeout for map panels
            val millis = LongPref(
                key = ResourceUtils.getString(R.string.KEY_S_MAP_PANEL_HIDE_TIMEOUT),
                default = ResourceUtils.getString(R.string.DEFAULT_MAP_PANEL_HIDE_TIMEOUT)
            ).longValue() * 1000

            // remove old callbacks
            activity.handler.removeCallbacks(showRunnable)

            // schedule auto hide
            activity.handler.postDelayed(showRunnable, millis.toLong())
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(logConfig, null), "recallPanelVisibility()")
            }
        }
    }

    /**
     * Clear previously called visibility from queue.
     */
    private fun clearCallPanelVisibility() {
        try {
            // check if activity is ready
            if (!activity.isResumable()) {
                return
            }
            // remove item from handler
            activity.handler.removeCallbacks(showRunnable)
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(logConfig, null), "clearCallPanelVisibility()")
            }
        }
    }

    /* OTHER METHODS */

    /**
     * Hide panels with specified ID (panel ID 0 for all of them), without animation.
     */
    fun hidePanelsFor(panelId: Int) {
        // ID -1 is ignored.
        if (panelId == -1) {
            return
        }
        for (panelItem in panels) {
            // components that are no panels keep their visibility
            if (((panelId == 0) || (panelId == panelItem.panelConfig().id()))
                && panelItem.panelConfig().info() != null) {
                panelItem.hide(null)
            }
        }
        refreshPanelLayouts()
    }

    /**
     * Show panels with specified ID, without animation.
     */
    fun showPanelsFor(panelId: Int) {
        if (panelId == -1) {
            return
        }
        showPanels(panelId, null)
    }
}
