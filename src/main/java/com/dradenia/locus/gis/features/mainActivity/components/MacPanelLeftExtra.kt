/*
 * Builds a guide button and a project-settings button into the left icon column of the GIS main
 * screen, then shows or hides them as the project and guidance session change. findViews creates
 * and wires the buttons, and updateViews and the EventBus handlers re-evaluate which ones are
 * shown. After any button changes visibility, updateIconsVisibility is called so the whole column
 * hides when every icon in it is hidden. adjustGeometry adds the column's area to the geometry
 * passed in by the base class.
 */
package com.dradenia.locus.gis.features.mainActivity.components

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.features.mainActivity.components.MacBase
import com.dradenia.locus.gis.core.MainActivityGis
import o.BaseActivity as ActivityHost
import o.AppContext
import o.Geometry
import o.union
import o.GuidanceEvents
import o.IconFactory
import o.LockedError
import o.MapSelectionHandler
import o.MemoryEvents
import o.PreferencesBackup
import com.dradenia.locus.gis.gui.projects.ProjectSettingsFragment as ProjectEditorActivity
import o.ProjectManager
import o.ReadOnlyError
import o.Selection
import org.greenrobot.eventbus.Subscribe
import o.Tasks
import o.ViewHelper
import o.applyStyle
import o.session
import o.projectActions
import androidx.core.view.children
import o.isHidden
import o.setVisible
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * Simple class for left panel GIS functions.
 * @param actGis parent activity
 */
class MacPanelLeftExtra(actGis: MainActivityGis) : MacBase(actGis) {

    /**
     * Shown only while a project is open, and its click opens that project's editor.
     */
    private lateinit var visibilityButton: ImageButton
    /**
     * Shown only while the session's selected item reports itself active. A short click reacts to
     * the last session error, and a long click toggles guidance.
     */
    private lateinit var guideButton: ImageButton
    /**
     * Column that holds both buttons. It is the only view returned from views() and the one
     * measured in adjustGeometry.
     */
    private lateinit var iconsLayout: LinearLayout

    override fun findViews() {
        val inflater = activity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        iconsLayout = activity().findViewById<View>(R.id.ma_left_icons) as LinearLayout
        
        // The guide button is added first, so it sits above or before the settings button in the
        // column's order.
        guideButton = createButton(inflater, iconsLayout, R.drawable.ic_guide)
        ViewHelper.setClickListeners(
            arrayOf<View>(guideButton),
            View.OnClickListener { onGuideClick(it) },
            View.OnLongClickListener { onVisibilityClick(it) })

        visibilityButton = createButton(inflater, iconsLayout, R.drawable.ic_visibility)
        visibilityButton.setOnClickListener { onSettingsClick() }
    }

    override fun updateViews() {
        super.updateViews()
        Tasks.run {
            val proj = ProjectManager.current.project()
            // Only this button depends on the project. The guide button is refreshed through
            // updateRating and the guidance events.
            visibilityButton.setVisible(proj != null)
            updateIconsVisibility()
        }
    }

    override fun views(): Array<View> {
        return arrayOf(iconsLayout)
    }

    override fun adjustGeometry(gt: Geometry): Geometry {
        // If no geometry can be found for the column, for example before layout, the incoming
        // geometry is returned unchanged.
        findGeometry(iconsLayout)?.let {
            return gt.union(it)
        }

        return gt
    }

    override fun updateRating() {
        updateGuideButton()
    }

    /*
     * PUBLIC LISTENERS
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GuidanceEvents.GuidanceTurnFlashEvent) {
        updateGuideButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GuidanceEvents.GuidanceTurnUpdateEvent) {
        updateGuideButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GuidanceEvents.GuidanceTurnToggleEvent) {
        updateGuideButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: Selection.SelectionChangedEvent) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: Selection.SelectionClearEvent) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: MemoryEvents.MemoryEvent) {
        // Reacts to a memory event by re-running the start sequence rather than only refreshing
        // views.
        onStart()
    }

    /*
     * PRIVATE CODE
     */

    /**
     * Updates visibility of guide button based on several events in application.
     */
    private fun updateGuideButton() {
        // Comparing with true treats a missing selection (null) the same as an inactive one, so
        // the button hides.
        guideButton.setVisible(AppContext.session().selected()?.isActive() == true)

        // update visibility of the whole panel
        updateIconsVisibility()
    }

    /**
     * Updated visibility of layout management icons.
     */
    private fun updateIconsVisibility() {
        // If both buttons are hidden, all() is true and the column is hidden. If either is
        // visible, the column stays visible. A column with no children also counts as all hidden.
        val allHidden = iconsLayout.children.all { it.isHidden() }
        iconsLayout.setVisible(!allHidden)
    }

    /**
     * Called when user clicked on GUIDE button.
     */
    private fun onGuideClick(view: View) {
        if (view == guideButton) {
            // Clicks do nothing unless guidance is active. Only ReadOnlyError and LockedError lead
            // to an action, and any other error or no error is ignored.
            if (AppContext.session().isGuideActive()) {
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                when (val error = AppContext.session().lastError()) {
                    is ReadOnlyError -> {
                        AppContext.projectActions().showRecording(activity() as ActivityHost, AppContext.session().profile())
                    }

                    is LockedError -> {
                        // Offers the items carried by the lock error for the user to pick from,
                        // anchored to the clicked button.
                        MapSelectionHandler.Selector.select(activity() as ActivityHost, view, error.selectionItems())
                    }
                }
            }
        }
    }

    /**
     * User long clicked on GUIDE button.
     */
    private fun onVisibilityClick(view: View): Boolean {
        if (view == guideButton) {
            AppContext.session().toggleGuide()
        }
        // Returning true consumes the long press, so the short-click handler does not also run.
        return true
    }

    /**
     * Opens the editor of the currently open project.
     */
    fun onSettingsClick() {
        val proj = ProjectManager.current.project()
        if (proj == null) {
            Logger4.d("onCreateLayout(), no project is currently open")
            return
        }

        // The editor reads the project to open from the "proj_id" key, so the key must match what
        // the fragment expects.
        val bundle = Bundle().apply {
            putLong("proj_id", proj.id())
        }
        AppContext.activity().openDrawer(ProjectEditorActivity::class.java, bundle, false)
    }

    /**
     * Method for creating new image button based on predefined XML structure of item.
     * @param inflater layout inflater
     * @param parent parent layout
     * @param imgRes resource ID of drawable
     * @return return new image button
     */
    private fun createButton(inflater: LayoutInflater, parent: LinearLayout, imgRes: Int): ImageButton {
        // The view is inflated without a parent, so its size comes from the width and height
        // passed to addView below rather than from the XML root.
        val b = inflater.inflate(R.layout.view_styled_button2_icon_panel, null)
        val btn = b as ImageButton
        b.applyStyle()
        btn.setImageDrawable(IconFactory.create(imgRes).build())

        // internally add item to UI
        val lp = PreferencesBackup.layoutParams()
        parent.addView(b, lp.width(), lp.height())

        return btn
    }
}
