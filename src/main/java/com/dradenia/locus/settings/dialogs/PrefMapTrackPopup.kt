/*
 * Holds the user's choice of what a map track popup shows: one label mode number and eleven on/off
 * flags, each read from and written to AppSettings under its own key. The constructor fills the
 * fields from the stored preferences, and each field's initializer is the fallback when its key is
 * absent. createDialog returns the nested PrefDialog. That dialog builds a spinner for the label
 * mode and a checkbox for each flag, starts every control from the current field values, and
 * copies each user change straight back into the preference object it edits.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Spinner
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.AppSettings
import o.BasePreference
import app.DialogBuilder
import o.SpinnerHelper
import o.ResourceUtils
import o.setGone

/**
 * Track popup editor.
 */
class PrefMapTrackPopup : BasePreference(R.string.pref_track_label_content,
        R.string.pref_track_label_content_desc,
        "PREF_MAP_TRACKS_POPUP") {

    // content of map track popup
    var labelsMode: Int = 0
        /**
         * Index of the chosen label option, 0, 1 or 2, matching the three spinner entries in
         * createContent, where it is used directly as an array index. The setter is private, so
         * only this class and its nested dialog change it.
         */
        private set
    var showDistTime: Boolean = false
        private set
    var details: Boolean = true
        private set
    var trackpoint: Boolean = true
        private set
    var showOnChart: Boolean = false
        private set
    var analyze: Boolean = false
        private set
    var edit: Boolean = false
        private set
    var editOnMap: Boolean = true
        private set
    var routePlanner: Boolean = true
        private set
    var navigationGuidance: Boolean = true
        private set
    var hide: Boolean = true
        private set
    var delete: Boolean = false
        private set

    /**
     * Runs after the property initializers above, so the defaults passed in loadSettings are the
     * declared initial values. If this block sat above the fields, the initializers would run
     * later and overwrite the loaded values.
     */
    init {
        loadSettings(AppSettings.getPreferences())
    }

    /**
     * Each read passes the field's current value as its default, so a missing key keeps whatever
     * the field already holds rather than resetting it.
     */
    override fun loadSettings(settingsEx: AppSettings) {
        labelsMode = settingsEx.getInt("KEY_I_MAP_TRACK_POPUP_SMALL_LABELS", labelsMode)
        showDistTime = settingsEx.getBoolean("KEY_B_MAP_TRACK_POPUP_SHOW_DIST_TIME", showDistTime)
        details = settingsEx.getBoolean("KEY_B_MAP_TRACK_POPUP_DETAILS", details)
        trackpoint = settingsEx.getBoolean("KEY_B_MAP_TRACK_POPUP_TRACKPOINT", trackpoint)
        showOnChart = settingsEx.getBoolean("KEY_B_MAP_TRACK_POPUP_SHOW_ON_CHART", showOnChart)
        analyze = settingsEx.getBoolean("KEY_B_MAP_TRACK_POPUP_ANALYZE", analyze)
        edit = settingsEx.getBoolean("KEY_B_MAP_TRACK_POPUP_EDIT", edit)
        editOnMap = settingsEx.getBoolean("KEY_B_MAP_TRACK_POPUP_EDIT_ON_MAP", editOnMap)
        routePlanner = settingsEx.getBoolean("KEY_B_MAP_TRACK_POPUP_ROUTE_PLANNER", routePlanner)
        navigationGuidance = settingsEx.getBoolean("KEY_B_MAP_TRACK_POPUP_NAVIGATION_GUIDANCE", navigationGuidance)
        hide = settingsEx.getBoolean("KEY_B_MAP_TRACK_POPUP_HIDE", hide)
        delete = settingsEx.getBoolean("KEY_B_MAP_TRACK_POPUP_DELETE", delete)
    }

    /**
     * Uses exactly the same key strings as loadSettings. Renaming a key on one side only would
     * leave the stored value unread, and the field would fall back to its default.
     */
    override fun save(settingsEx: AppSettings) {
        settingsEx.put("KEY_I_MAP_TRACK_POPUP_SMALL_LABELS", labelsMode)
        settingsEx.put("KEY_B_MAP_TRACK_POPUP_SHOW_DIST_TIME", showDistTime)
        settingsEx.put("KEY_B_MAP_TRACK_POPUP_DETAILS", details)
        settingsEx.put("KEY_B_MAP_TRACK_POPUP_TRACKPOINT", trackpoint)
        settingsEx.put("KEY_B_MAP_TRACK_POPUP_SHOW_ON_CHART", showOnChart)
        settingsEx.put("KEY_B_MAP_TRACK_POPUP_ANALYZE", analyze)
        settingsEx.put("KEY_B_MAP_TRACK_POPUP_EDIT", edit)
        settingsEx.put("KEY_B_MAP_TRACK_POPUP_EDIT_ON_MAP", editOnMap)
        settingsEx.put("KEY_B_MAP_TRACK_POPUP_ROUTE_PLANNER", routePlanner)
        settingsEx.put("KEY_B_MAP_TRACK_POPUP_NAVIGATION_GUIDANCE", navigationGuidance)
        settingsEx.put("KEY_B_MAP_TRACK_POPUP_HIDE", hide)
        settingsEx.put("KEY_B_MAP_TRACK_POPUP_DELETE", delete)
    }

    /**
     * Returns a fresh dialog on every call and does not use the act argument.
     */
    override fun createDialog(act: ActivityBase): PrefDialogUi<*> = PrefDialog()

    /**
     * Dialog for setup of track popup content.
     */
    class PrefDialog : PrefDialogUi<PrefMapTrackPopup>(), CompoundButton.OnCheckedChangeListener {

        /** Components. */
        private lateinit var baseView: View
        private lateinit var chbShowDistGpsTime: CheckBox
        private lateinit var chbDetails: CheckBox
        private lateinit var chbTrackPoint: CheckBox
        private lateinit var chbShowOnChart: CheckBox
        private lateinit var chbAnalyze: CheckBox
        private lateinit var chbEdit: CheckBox
        private lateinit var chbEditOnMap: CheckBox
        private lateinit var chbRoutePlanner: CheckBox
        private lateinit var chbNavigationGuidance: CheckBox
        private lateinit var chbHide: CheckBox
        private lateinit var chbDelete: CheckBox

        // Builds the view from the layout and binds every control to the matching field of
        // factory. When the track_popup_setup_content resource is false, it hides the basic and
        // context menu sections. The lint suppression covers the checkbox text built by joining
        // two strings.
        @SuppressLint("SetTextI18n")
        override fun createContent(bundle: Bundle?, factory: PrefMapTrackPopup): CustomDialog {

            // inflate view
            baseView = View.inflate(context, R.layout.pref_map_track_popup, null)

            // spinner with labels
            val spinner = baseView.findViewById<Spinner>(R.id.spinner_labels_mode)

            // show dist/time checkbox
            chbShowDistGpsTime = baseView.findViewById(R.id.checkbox_show_dist_gps_time) as CheckBox
            // Two localized strings joined by a comma and a space, so the checkbox reads like
            // "first, second".
            chbShowDistGpsTime.text = "${ResourceUtils.getS(R.string.distance_to_gps)}, ${ResourceUtils.getS(R.string.recorded_time)}"
            // The checked state is set before the listener is attached, so restoring the stored
            // value does not go through onCheckedChanged or logState.
            chbShowDistGpsTime.isChecked = factory.showDistTime
            chbShowDistGpsTime.setOnCheckedChangeListener(this)

            // ---
            // CONTEXT MENU
            // ---
            // details
            chbDetails = bindRow(R.id.image_view_details, R.id.checkbox_details, R.drawable.ic_info, factory.details)
            // trackpoints
            chbTrackPoint = bindRow(R.id.image_view_trackpoint, R.id.checkbox_trackpoint, R.drawable.ic_point_info, factory.trackpoint)
            // show on chart
            chbShowOnChart = bindRow(R.id.image_view_show_on_chart, R.id.checkbox_show_on_chart, R.drawable.ic_chart, factory.showOnChart)
            // analyze
            chbAnalyze = bindRow(R.id.image_view_analyze, R.id.checkbox_analyze, R.drawable.ic_statistic, factory.analyze)
            // edit
            chbEdit = bindRow(R.id.image_view_edit, R.id.checkbox_edit, R.drawable.ic_edit, factory.edit)
            // edit on map
            chbEditOnMap = bindRow(R.id.image_view_edit_on_map, R.id.checkbox_edit_on_map, R.drawable.ic_edit_track_on_map, factory.editOnMap)
            // route planner
            chbRoutePlanner = bindRow(R.id.image_view_route_planner, R.id.checkbox_route_planner, R.drawable.ic_edit_track_on_map, factory.routePlanner)
            // navigation guidance
            chbNavigationGuidance = bindRow(R.id.image_view_navigation_guidance, R.id.checkbox_navigation_guidance, R.drawable.ic_directions, factory.navigationGuidance)
            // hide
            chbHide = bindRow(R.id.image_view_hide, R.id.checkbox_hide, R.drawable.ic_hide, factory.hide)
            // delete
            chbDelete = bindRow(R.id.image_view_delete, R.id.checkbox_delete, R.drawable.ic_delete, factory.delete)

            // labels mode
            val data = arrayOf<CharSequence>(
                    ResourceUtils.getS(R.string.do_not_show),
                    ResourceUtils.getS(R.string.track_start_point_label_simple),
                    ResourceUtils.getS(R.string.track_start_point_label_complex))
            // labelsMode must be 0, 1 or 2 here because it indexes data directly. The position
            // reported back uses the same order, so position 2 stores the complex start point
            // label mode.
            SpinnerHelper.setupSpinner(spinner, data, data[factory.labelsMode],
                    object : AdapterView.OnItemSelectedListener {

                        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                            factory.labelsMode = position
                            logState()
                        }

                        // When nothing is selected, labelsMode is left unchanged.
                        override fun onNothingSelected(parent: AdapterView<*>) {
                        }
                    })

            // check visibility of entries
            if (!ResourceUtils.getBoolean(R.bool.track_popup_setup_content)) {
                // Only these views are hidden. The label spinner stays visible, and the hidden
                // flags keep their loaded values, which save still writes.
                chbShowDistGpsTime.setGone()
                baseView.findViewById<View>(R.id.header_basic_settings).setGone()

                baseView.findViewById<View>(R.id.header_context_menu).setGone()
                baseView.findViewById<View>(R.id.view_group_context_menu).setGone()
            }

            // create dialog
            val b = CustomDialog.Builder(requireContext(), true)
            b.setTitle(R.string.pref_track_label_content, R.drawable.ic_settings_map)
            b.setView(baseView, true)
            return b.create()
        }

        /**
         * Bind selected checkbox.
         */
        private fun bindRow(imageId: Int, checkboxId: Int, iconResId: Int, checked: Boolean): CheckBox {
            // prepare image
            val image = baseView.findViewById<View>(imageId) as ImageView
            // Shared by every context menu row. It sets the icon, then the checked state, then the
            // listener; in that order, the initial state is not reported as a user change. The
            // casts expect the ids to point at an ImageView and a CheckBox.
            image.setImageResource(iconResId)

            // prepare checkbox
            val checkBox = baseView.findViewById<View>(checkboxId) as CheckBox
            checkBox.isChecked = checked
            checkBox.setOnCheckedChangeListener(this)

            // return initialized checkbox
            return checkBox
        }

        // One listener serves every checkbox. The when matches the sender against the stored
        // checkbox fields and copies its new state into the matching flag of factory. A box not
        // listed there changes no flag but still reaches logState.
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            when (buttonView) {
                chbShowDistGpsTime -> factory.showDistTime = isChecked
                chbDetails -> factory.details = isChecked
                chbTrackPoint -> factory.trackpoint = isChecked
                chbShowOnChart -> factory.showOnChart = isChecked
                chbAnalyze -> factory.analyze = isChecked
                chbEdit -> factory.edit = isChecked
                chbEditOnMap -> factory.editOnMap = isChecked
                chbRoutePlanner -> factory.routePlanner = isChecked
                chbNavigationGuidance -> factory.navigationGuidance = isChecked
                chbHide -> factory.hide = isChecked
                chbDelete -> factory.delete = isChecked
            }
            logState()
        }

    }

    companion object {

    }

}
