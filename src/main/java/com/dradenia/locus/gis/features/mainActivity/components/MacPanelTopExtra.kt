package com.dradenia.locus.gis.features.mainActivity.components

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.features.mainActivity.components.MacBase
import com.dradenia.locus.gis.core.MainActivityGis
import o.AddressConverter
import o.AltitudeFiller
import o.ThemeColors as AppColors
import o.AppContext
import common.BitmapComposer
import o.Geometry
import o.IconFactory
import common.PointScreen
import o.Selection
import o.SessionCallbacks
import o.getCallbacks
import o.ErrorLogger as ToastHelper
import common.ViewRectFactory
import o.ScopeLauncher.launchIo
import o.ScopeLauncher.launchMain
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * Controller for management of top extra panel.
 */
class MacPanelTopExtra(private val act: MainActivityGis) : MacBase(act), SessionCallbacks {

    // layout references
    private lateinit var topContainer: LinearLayout

    // flags for refresh
    @Volatile
    private var elevationOn: Boolean = false

    @Volatile
    private var refreshDelayMs = TimeUnit.SECONDS.toMillis(1)

    /**
     * Views managed by this controller.
     */
    override fun views(): Array<View> =
        arrayOf(topContainer)

    /**
     * Find and keep references to views of the part of layout this controller is managing.
     */
    override fun findViews() {
        // Must run before any refreshPanel call, which reads this lateinit field.
        topContainer = act.findViewById<View>(R.id.linear_layout_top_container) as LinearLayout

        // set default panel
        setDefaultPanel()
    }

    /**
     * Default state of the panel: no extra buttons until the state of the app asks for them.
     */
    private fun setDefaultPanel() {
        elevationOn = false
        topContainer.removeAllViews()
    }

    /**
     * Register bus for this controller.
     */
    override fun registerListeners() {
        AppContext.getCallbacks().register(this)
    }

    override fun adjustGeometry(geometry: Geometry): Geometry {
        return geometry
    }

    override fun updateViews() {
        refreshPanel()
    }

    fun onModeChanged(enabled: Boolean) {

    }

    fun onLayoutChanged(enabled: Boolean, force: Boolean) {

    }

    fun onVisibilityChanged(visible: Boolean) {

    }

    fun onDetach() {

    }

    override fun unregisterListeners() {
        AppContext.getCallbacks().unregister(this)
    }

    override fun onDestroy() {

    }

    /**
     * Main thread because refreshPanel modifies the container.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Selection.Changed) {
        refreshPanel()
    }

    /**
     * Manager new refresh of panel.
     */
    private fun refreshPanel() {
        // check if refresh is needed
        if (!isRefreshNeeded(elevationOn, "btn_elevation")) {
            Logger4.d("setupStatusPanel(), refresh not needed")
            return
        }

        // clear container
        topContainer.removeAllViews()

        // prepare data
        if (elevationOn) {


            val fillElevation = IconFactory.create(R.drawable.ic_fill_elevation)
                    .tint(AppColors.getIconColor()).toBitmap()


            val icWarning = IconFactory.create(R.drawable.ic_warning)
                    .tint(AppColors.getWarningColor()).toBitmap()
            addButton("btn_elevation", BitmapComposer(icWarning).merge(fillElevation)) { v ->
                v.setPadding(0, 0, 0, 0)
                // Cleared before refreshPanel runs so the rebuild does not re-add this button.
                elevationOn = false
                val gt = AltitudeFiller.getPoint()
                if (gt != null) {
                    PointScreen.show(
                            AddressConverter.convert(
                                    ViewRectFactory.create(gt), 2)
                                    ?: "",
                            gt, true, true)
                    // The next state query gets 10 s instead of 1 s; refreshElevation sets it back
                    // to 1 s once the state changes.
                    refreshDelayMs = TimeUnit.SECONDS.toMillis(10)
                    // elevationOn is already false here while the button still exists, so this
                    // rebuild removes it.
                    refreshPanel()
                } else {
                    ToastHelper.toast(R.string.unknown_problem)
                }
            }
        }

        // switch container
        act.panelSwitcher.switchTo(1)
    }

    /**
     * Check if the presence of the view with given tag differs from the required state.
     */
    private fun isRefreshNeeded(visible: Boolean, tag: String): Boolean {
        // True only when the wanted state and the button's presence disagree, so a repeated
        // refresh with the same state leaves the views untouched.
        return visible != (topContainer.findViewWithTag<View>(tag) != null)
    }

    /**
     * Add button to container.
     *
     * @param tag      identification tag.
     * @param icon     icon to use.
     * @param listener listener to set.
     */
    private fun addButton(tag: String, icon: Bitmap, listener: (View) -> Unit) {
        // inflate layout
        val inflater = LayoutInflater.from(act)
        // Not attached here, so the container's layout params apply but the view is added once,
        // below.
        val styledButton2 = inflater.inflate(R.layout.view_styled_button2_icon_panel,
                topContainer, false) as ImageButton
        styledButton2.setImageBitmap(icon)
        styledButton2.setOnClickListener { listener(it) }
        // isRefreshNeeded finds the button by this tag, so it must match the tag passed there.
        styledButton2.tag = tag
        topContainer.addView(styledButton2)
    }

    fun refreshElevation() {
        launchIo {
            // Captured before the blocking query so the comparison uses the state from before the
            // wait.
            val elevationWasOn = elevationOn
            val afLocation = AltitudeFiller.getState(refreshDelayMs)
            // A null state leaves the flag, the delay and the panel unchanged.
            if ((afLocation != null) && (elevationWasOn != afLocation)) {
                // refreshPanel edits views, so it must run on the main thread; the state is
                // written there too, and only if nothing changed it during the wait.
                launchMain {
                    if (elevationOn == elevationWasOn) {
                        this@MacPanelTopExtra.elevationOn = afLocation
                        refreshDelayMs = TimeUnit.SECONDS.toMillis(1)
                        refreshPanel()
                    }
                }
            }
        }
    }

    /*
     * Session callbacks, handled by the methods above.
     */

    override fun setEnabled(enabled: Boolean) = onModeChanged(enabled)

    override fun setFlag(flag: Boolean) = onVisibilityChanged(flag)

    override fun setFlags(enabled: Boolean, value: Boolean) = onLayoutChanged(enabled, value)

    override fun clear() = onDetach()

    override fun refresh() = refreshElevation()

    override fun onStart() = super<MacBase>.onStart()

    override fun show() = super<MacBase>.show()
}
