/*
 * Drives the guidance panel and the left/right button pair on the GIS main screen.
 * updateGuidanceState runs from findViews and on the Started and Stopped events. It shows the
 * panel, with a menu to stop guidance, when the active guidance info is a GuidanceAngleInfo, and
 * otherwise hides the component. Info events refresh only the panel's text through showInfo. The
 * left and right buttons zoom the map to the previous or next track of the guided track, and
 * adjustGeometry adds the panel's geometry to the given one.
 */
package com.dradenia.locus.gis.features.mainActivity.components

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.features.mainActivity.components.MacBase
import com.dradenia.locus.gis.core.MainActivityGis
import com.google.android.material.floatingactionbutton.FloatingActionButton
import o.AppContext
import o.DisplayFormatter
import o.Geometry
import o.union
import o.GuidanceAngleInfo
import o.GuidanceEvents
import o.GuidanceInfo
import o.GuidanceMenu
import o.GuidancePanelView
import o.GuidanceTracks
import o.MapNavigator
import o.MessageLog
import o.setGone
import kotlin.math.abs
import kotlin.math.roundToInt

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

internal class MacGuidancePanel(
    private val activity: MainActivityGis
) : MacBase(activity) {

    /**
     * These views are assigned in findViews, which the clicks, the event handlers and
     * adjustGeometry depend on.
     */
    private lateinit var fabPanel: LinearLayout
    private lateinit var guidancePanel: GuidancePanelView
    private lateinit var btnLeft: FloatingActionButton
    private lateinit var btnRight: FloatingActionButton

    override fun findViews() {
        // fab guidance buttons
        fabPanel = activity.findViewById(R.id.fab_panel_left_right)
        // guidance panel
        guidancePanel = activity.findViewById(R.id.guidance_panel)
        // buttons
        fabPanel.let {
            btnLeft = it.findViewById(com.dradenia.locus.core.R.id.fab_left)
            btnLeft.setOnClickListener { onLeftClick(it) }
            btnRight = it.findViewById(com.dradenia.locus.core.R.id.fab_right)
            btnRight.setOnClickListener { onRightClick(it) }
        }
        updateGuidanceState()
    }

    /**
     * With no guided track, only a log message is written; when prevTrack finds no neighbour,
     * nothing happens.
     */
    private fun onLeftClick(view: View) {
        val track = AppContext.guidance.trackOrNull()
        if (track != null) {
            GuidanceTracks.prevTrack(track)?.also {
                MapNavigator.zoomTo(it, null, true)
            }
        } else {
            MessageLog.log("T:Guidance not active, ok?")
        }
    }

    /**
     * Same as onLeftClick, but moves to nextTrack.
     */
    private fun onRightClick(view: View) {
        val track = AppContext.guidance.trackOrNull()
        if (track != null) {
            GuidanceTracks.nextTrack(track)?.also {
                MapNavigator.zoomTo(it, null, true)
            }
        } else {
            MessageLog.log("T:Guidance not active, ok?")
        }
    }

    override fun views(): Array<View> {
        return arrayOf(
            fabPanel,
            guidancePanel
        )
    }

    override fun adjustGeometry(geometry: Geometry): Geometry {
        // When the panel yields a geometry it is unioned in; otherwise the input is returned as
        // is.
        findGeometry(guidancePanel)?.also {
            return geometry.union(it)
        }
        return geometry
    }

    fun getPanelHeight(): Int {
        // View height in pixels, which is 0 before the panel has been laid out.
        return guidancePanel.height
    }

    /**
     * Height of the guidance panel, in px.
     */
    fun height(): Int = getPanelHeight()

    // region Guidance

    private fun updateGuidanceState() {
        // Only a GuidanceAngleInfo counts as running guidance here; any other info type hides the
        // component.
        if (AppContext.guidance.activeInfo() is GuidanceAngleInfo) {
            guidancePanel.setIcon(R.drawable.ic_guide_on)
            showInfo(AppContext.guidance.activeInfo())
            guidancePanel.setMenuItem(R.drawable.ic_more_ver) {
                GuidanceMenu(activity, it).apply {
                    // The single menu item, with id 1304, stops guidance.
                    addItem(1304L, R.string.guide_off, R.drawable.ic_guide_off) {
                        AppContext.guidance.stopGuidance()
                        true
                    }
                }.show()
            }
            show()
            // check if panel of guide buttons should be visible or no
            if (!GuidanceTracks.isTrackEnabled(AppContext.guidance.trackOrNull())) {
                fabPanel.setGone()
            }
        } else {
            hide()
        }
    }

    private fun showInfo(info: GuidanceInfo) {
        // set empty primary text for initial view (width=0)
        if (guidancePanel.textWidth == 0) {
            guidancePanel.setTextPrim(" ")
        }
        val cs = SpannableStringBuilder()
        // Normalises the rounded bearing to 0–359. For example, -30.4 rounds to -30, then -30 %
        // 360 + 360 = 330, and 330 % 360 = 330. A bearing of 359.6 rounds to 360 and becomes 0.
        cs.append("${(info.bearing().roundToInt() % 360 + 360) % 360}° ")
        DisplayFormatter.distance().formatStyled(info.distance(), cs)

        // add also altitude difference, if available
        (info as? GuidanceAngleInfo)?.also {
            // check if altitude is available
            if (!it.angle().isNaN()) {
                cs.append(if (0.0 < it.angle()) " ↑" else " ↓")
                DisplayFormatter.altitudeFormatter().formatStyled(abs(it.angle()), cs)
            }
        }
        guidancePanel.setTextPrim(cs)
        guidancePanel.setTextSec(info.text())
    }

    /**
     * Guidance started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GuidanceEvents.Started) {
        updateGuidanceState()
    }

    /**
     * Guidance stopped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GuidanceEvents.Stopped) {
        updateGuidanceState()
    }

    /**
     * Guidance info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GuidanceEvents.Info) {
        // Updates only the text; icon, menu and visibility stay as updateGuidanceState last set
        // them.
        showInfo(event.info())
    }

    // endregion Guidance
}
