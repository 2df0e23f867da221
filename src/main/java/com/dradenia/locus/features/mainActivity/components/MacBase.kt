package com.dradenia.locus.features.mainActivity.components

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import o.BaseActivity
import o.ComponentConfig
import o.ComponentEvents
import o.ComponentObserver
import org.greenrobot.eventbus.EventBus
import o.Geometry
import o.GeometryHelper
import o.LifecycleSource
import o.MacAnimation
import o.PanelConfig
import org.greenrobot.eventbus.Subscribe
import o.ViewVisibility
import o.ViewAnimation
import o.hideAnimated
import o.showAnimated
import o.isVisible
import o.setGone
import o.setVisibleChanged
import org.greenrobot.eventbus.ThreadMode

/**
 * Component with a lifecycle, tied to the lifecycle of the host activity.
 */
abstract class MacBase(
    val host: BaseActivity
) : ComponentObserver {

    open val config: ComponentConfig = ComponentConfig.createDefault()

    /**
     * True while the host is started (between its start and stop).
     */
    var isActive: Boolean = false
        private set

    /**
     * Configuration of this panel; by default [config].
     */
    open fun getPanelConfig(): PanelConfig = config

    // configuration last loaded by loadFromPreferences
    private var loadedConfig: PanelConfig? = null

    /**
     * Loads this panel's configuration ([getPanelConfig]) from the current settings; [panelConfig]
     * gives it until the next load.
     */
    fun loadFromPreferences() {
        loadedConfig = getPanelConfig()
    }

    /**
     * Configuration of this panel as last loaded by [loadFromPreferences] ([getPanelConfig] before
     * the first load).
     */
    fun panelConfig(): PanelConfig = loadedConfig ?: getPanelConfig()

    /**
     * True while the panel is opened beyond its usual size; such a panel does not count as shown.
     * Panels are not extended unless they say so.
     */
    open fun isExtended(): Boolean = false

    /**
     * Marks the layout of the component's views as stale before the panels are laid out again.
     */
    fun invalidateLayout() {
        views().forEach { it.requestLayout() }
    }

    /**
     * Updates the component and shows its visible views again with the animation [type].
     */
    fun refreshPanel(type: MacAnimation.Type = MacAnimation.Type.NONE) {
        updateAll()
        views().filter { it.isVisible() }.forEach { MacAnimation.show(it, type) }
    }

    /**
     * The host activity.
     */
    fun activity(): BaseActivity = host

    /**
     * The main screen this component is part of.
     */
    fun getMainActivity(): BaseActivity = host

    /**
     * Attach component to the host activity instance.
     */
    fun attach() {
        // The observer is added before the views are looked up.
        host.lifecycle.addObserver(this)
        findViews()
    }

    /**
     * Subclasses implement this to find and initialize their views.
     */
    protected abstract fun findViews()

    /**
     * Subclasses should implement to modify the geometry they control.
     */
    abstract fun adjustGeometry(geometry: Geometry): Geometry

    /**
     * Finds the geometry of the specified [view].
     */
    protected fun findGeometry(view: View): Geometry? {
        // Returns null when no geometry is found for the view, so callers must supply their own
        // fallback.
        return GeometryHelper.findGeometry(host, view)
    }

    /**
     * Components should override to return all views they own.
     */
    abstract fun views(): Array<View>

    /**
     * Returns true if any view returned by [views] is visible.
     */
    open fun anyViewVisible(): Boolean = views().any { it.isVisible() }

    /**
     * True if the component shows any of its views.
     */
    fun isVisible(): Boolean = anyViewVisible()

    /**
     * Shows the component's views.
     */
    open fun show() = setVisible()

    /**
     * Hides the component's views.
     */
    fun hide() = setGone()

    /**
     * Shows the component's views with the animation [type] (none for null); the UI state is
     * updated when a view was not visible.
     */
    fun show(type: ViewAnimation.Type?) {
        if (type == null) {
            return setVisible()
        }
        var mChanged = false
        views().forEach {
            it.isPressed = false
            if (!it.isVisible()) mChanged = true
            it.showAnimated(type)
        }
        if (mChanged) {
            host.stateUpdater.update()
        }
    }

    /**
     * Hides the component's views with the animation [type] (none for null); the UI state is
     * updated when a view was visible.
     */
    fun hide(type: ViewAnimation.Type?) {
        if (type == null) {
            return setGone()
        }
        var mChanged = false
        views().forEach {
            it.isPressed = false
            if (it.isVisible()) mChanged = true
            it.hideAnimated(type)
        }
        if (mChanged) {
            host.stateUpdater.update()
        }
    }

    /**
     * Marks views as VISIBLE if not already and updates UI state.
     */
    open fun setVisible(listener: ViewVisibility.Listener? = null) {
        // Pressed state is cleared on every view, even one whose visibility does not change. The
        // state updater runs at most once per call, and only if some view actually changed.
        var mChanged = false
        views().forEach {
            it.isPressed = false
            if (it.setVisibleChanged(listener)) mChanged = true
        }
        if (mChanged) {
            host.stateUpdater.update()
        }
    }

    /**
     * Marks views as GONE if not already and updates UI state.
     */
    open fun setGone(listener: ViewVisibility.Listener? = null) {
        // Same rule as setVisible. One state update, and only when at least one view went from
        // visible to GONE.
        var mChanged = false
        views().forEach {
            it.isPressed = false
            if (it.setGone(listener)) mChanged = true
        }
        if (mChanged) {
            host.stateUpdater.update()
        }
    }

    /**
     * Registers EventBus and component listeners (until the host stops) and runs the update hooks.
     */
    override fun onStart(owner: LifecycleSource) {
        // The onEvent subscriber below gives every component at least one subscriber method. This
        // holds even for components that declare none of their own.
        EventBus.getDefault().register(this)
        registerListeners()
        // Refreshes views and rating each time the host starts, not only on the first start.
        isActive = true
        updateAll()
    }

    /**
     * Runs the start of a started component again (as after a change of the app's state): its
     * views and rating are updated; its registrations stay as they are.
     */
    open fun onStart() {
        if (isActive) {
            updateAll()
        }
    }

    /**
     * Unregisters EventBus and component listeners.
     */
    override fun onStop(owner: LifecycleSource) {
        isActive = false
        EventBus.getDefault().unregister(this)
        unregisterListeners()
    }

    /**
     * Shows current values in the component's views.
     */
    open fun refresh() {
        updateViews()
    }

    /**
     * Brings the component back to the state of a fresh start: views and rating are updated.
     */
    fun reset() {
        updateAll()
    }

    /**
     * Calls both update hooks.
     */
    fun updateAll() {
        // Views are updated before the rating.
        updateViews()
        updateRating()
    }

    /**
     * Optional callback to restore state, for subclasses to override.
     */
    open fun onRestoreState(savedState: Bundle) {
    }

    /**
     * Optional callback to save state, for subclasses to override.
     */
    open fun onSaveState(outState: Bundle) {
    }

    /**
     * Optional callback to create menu for subclasses to override.
     */
    open fun onCreateOptionsMenu(menu: Menu): Boolean {
        // False means this component added no menu items.
        return false
    }

    /**
     * Optional callback when a menu item is selected.
     */
    open fun onMenuItemSelected(item: MenuItem): Boolean {
        // False leaves the item unhandled, so it can be passed on.
        return false
    }

    /**
     * EventBus subscriber; does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ComponentEvents.Event) {
    }

    /**
     * Overridable hooks.
     */
    open fun updateViews() {}
    open fun updateRating() {}
    open fun registerListeners() {}
    open fun unregisterListeners() {}
    /**
     * Components count as enabled unless they override this.
     */
    open fun isEnabled() = true
}
