/*
 * Holds the map point popup choices (a label mode plus twelve on/off flags), reads them from
 * AppSettings when constructed and writes them back under the same keys in saveSettings. The
 * nested PrefDialog builds a view with a checkbox for each flag and a three-entry spinner for
 * labelsMode. It sets each control from the preference fields and writes every user change
 * straight back into those fields, then calls logState. The dialog itself never calls
 * saveSettings, so edits change only the in-memory fields until saveSettings runs.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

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
import o.ResourceUtils
import o.SpinnerHelper
import o.hide

class PrefMapPointPopup: BasePreference(R.string.pref_point_label_content,
        R.string.pref_point_label_content_desc, "PREF_MAP_POINT_POPUP") {

    companion object

    /**
     * The initial values here are the defaults that loadSettings falls back to when a key is
     * absent, and PrefDialog overwrites the fields as the user edits.
     */
    var loadWpts = false
        private set

    var edit = false
        private set

    var delete = false
        private set

    /**
     * Used as an index into the three-entry spinner list in createContent, so only 0, 1 and 2 are
     * valid; for example, 2 selects the third entry.
     */
    var labelsMode = ResourceUtils.getI(R.integer.DEFAULT_MAP_POINT_POPUP_SMALL_LABELS)
        private set

    var showAltitude = true
        private set

    var details = true
        private set

    var navigateTo = true
        private set

    var guideTo = true
        private set

    var compass = true
        private set

    var hide = true
        private set

    var gcParentCache = true
        private set

    var gcHint = true
        private set

    var gcLogVisit = true
        private set

    /**
     * This block must stay below every property initializer: Kotlin runs initializers and init
     * blocks in source order, so moving it up would let the defaults overwrite the loaded values.
     */
    init {
        loadSettings(AppSettings.getInstance())
    }

    /**
     * Passes each field's current value as the fallback, so a missing key keeps the default (or
     * whatever value a previous load set) rather than resetting it.
     */
    override fun loadSettings(settingsEx: AppSettings) {
        // The label mode key comes from a string resource rather than a literal, and the value
        // read back is converted with toInt before it is stored.
        labelsMode = settingsEx.get(
                ResourceUtils.getS(R.string.KEY_I_MAP_POINT_POPUP_SMALL_LABELS), labelsMode).toInt()
        showAltitude = settingsEx.get("KEY_B_MAP_POINT_POPUP_SHOW_ALTITUDE", showAltitude)
        details = settingsEx.get("KEY_B_MAP_POINT_POPUP_DETAILS", details)
        navigateTo = settingsEx.get("KEY_B_MAP_POINT_POPUP_NAVIGATE_TO", navigateTo)
        guideTo = settingsEx.get("KEY_B_MAP_POINT_POPUP_GUIDE_TO", guideTo)
        compass = settingsEx.get("KEY_B_MAP_POINT_POPUP_COMPASS", compass)
        edit = settingsEx.get("KEY_B_MAP_POINT_POPUP_EDIT", edit)
        hide = settingsEx.get("KEY_B_MAP_POINT_POPUP_HIDE", hide)
        delete = settingsEx.get("KEY_B_MAP_POINT_POPUP_DELETE", delete)
        gcParentCache = settingsEx.get("KEY_B_MAP_POINT_POPUP_GC_PARENT_CACHE", gcParentCache)
        // The stored key ends in HINT2; saveSettings uses the same string, and the two must stay
        // identical or the value will not round-trip.
        gcHint = settingsEx.get("KEY_B_MAP_POINT_POPUP_GC_HINT2", gcHint)
        loadWpts = settingsEx.get("KEY_B_MAP_POINT_POPUP_GC_LOAD_WPTS", loadWpts)
        gcLogVisit = settingsEx.get("KEY_B_MAP_POINT_POPUP_GC_LOG_VISIT", gcLogVisit)
    }

    /**
     * Mirrors loadSettings key for key; any key added or renamed here must be changed in
     * loadSettings too.
     */
    override fun saveSettings(settingsEx: AppSettings) {
        settingsEx.set(ResourceUtils.getS(R.string.KEY_I_MAP_POINT_POPUP_SMALL_LABELS), labelsMode)
        settingsEx.set("KEY_B_MAP_POINT_POPUP_SHOW_ALTITUDE", showAltitude)
        settingsEx.set("KEY_B_MAP_POINT_POPUP_DETAILS", details)
        settingsEx.set("KEY_B_MAP_POINT_POPUP_NAVIGATE_TO", navigateTo)
        settingsEx.set("KEY_B_MAP_POINT_POPUP_GUIDE_TO", guideTo)
        settingsEx.set("KEY_B_MAP_POINT_POPUP_COMPASS", compass)
        settingsEx.set("KEY_B_MAP_POINT_POPUP_EDIT", edit)
        settingsEx.set("KEY_B_MAP_POINT_POPUP_HIDE", hide)
        settingsEx.set("KEY_B_MAP_POINT_POPUP_DELETE", delete)
        settingsEx.set("KEY_B_MAP_POINT_POPUP_GC_PARENT_CACHE", gcParentCache)
        settingsEx.set("KEY_B_MAP_POINT_POPUP_GC_HINT2", gcHint)
        settingsEx.set("KEY_B_MAP_POINT_POPUP_GC_LOAD_WPTS", loadWpts)
        settingsEx.set("KEY_B_MAP_POINT_POPUP_GC_LOG_VISIT", gcLogVisit)
    }

    /**
     * A fresh dialog is built on each call; it reads and writes this preference object through its
     * factory.
     */
    override fun createDialog(act: ActivityBase): PrefDialogUi<*> {
        return PrefDialog()
    }

    /**
     * Acts as the checked-change listener for all its checkboxes and tells them apart by reference
     * in onCheckedChanged.
     */
    class PrefDialog: PrefDialogUi<PrefMapPointPopup>(),
            CompoundButton.OnCheckedChangeListener {

        /** The base view. */
        private lateinit var baseView: View

        /** checkbox for visible altitude. */
        private lateinit var showAltitudeCheckBox: CheckBox

        /** checkbox for visible details. */
        private lateinit var detailsCheckBox: CheckBox

        /** checkbox for navigate to. */
        private lateinit var navigateToCheckBox: CheckBox

        /** checkbox for guide to. */
        private lateinit var guideToCheckBox: CheckBox

        /** checkbox for compass. */
        private lateinit var compassCheckBox: CheckBox

        /** checkbox for edit icon. */
        private lateinit var editCheckBox: CheckBox

        /** checkbox for hide icon. */
        private lateinit var hideCheckBox: CheckBox

        /** checkbox for delete icon. */
        private lateinit var deleteCheckBox: CheckBox

        /** checkbox for geocaching parent. */
        private lateinit var gcParentCacheCheckBox: CheckBox

        /** checkbox for geocaching hint. */
        private lateinit var gcHintCheckBox: CheckBox

        /** checkbox for loading geocaching waypoints. */
        private lateinit var gcLoadWptsCheckBox: CheckBox

        /** checkbox for adding field-note. */
        private lateinit var gcLogVisitCheckBox: CheckBox

        /**
         * Every checkbox field is assigned here, and onCheckedChanged compares against those
         * fields, so any new checkbox has to be both bound here and matched there.
         */
        override fun createContent(bundle: Bundle?, pref: PrefMapPointPopup): CustomDialog {
            // inflate base view
            baseView = View.inflate(context, R.layout.pref_map_point_popup, null)

            // init view components
            val labelsModeSpinner = baseView.findViewById(R.id.spinner_labels_mode) as Spinner
            // The altitude checkbox has no paired icon, so it is bound by hand instead of through
            // bindCheckBox.
            showAltitudeCheckBox = baseView.findViewById(R.id.checkbox_show_altitude) as CheckBox
            showAltitudeCheckBox.isChecked = pref.showAltitude
            // The listener is attached only after the initial state is set, so seeding the box
            // does not fire onCheckedChanged or log a change.
            showAltitudeCheckBox.setOnCheckedChangeListener(this)

            // Each call pairs an icon view with its checkbox; the drawable is set in code rather
            // than taken from the layout.
            detailsCheckBox = bindCheckBox(R.id.image_view_details,
                    R.id.checkbox_details, R.drawable.ic_info, pref.details)
            navigateToCheckBox = bindCheckBox(R.id.image_view_navigate_to,
                    R.id.checkbox_navigate_to, R.drawable.ic_directions, pref.navigateTo)
            guideToCheckBox = bindCheckBox(R.id.image_view_guide_to,
                    R.id.checkbox_guide_to, R.drawable.ic_guide_on, pref.guideTo)
            compassCheckBox = bindCheckBox(R.id.image_view_compass,
                    R.id.checkbox_compass, R.drawable.ic_compass, pref.compass)
            editCheckBox = bindCheckBox(R.id.image_view_edit,
                    R.id.checkbox_edit, R.drawable.ic_edit, pref.edit)
            hideCheckBox = bindCheckBox(R.id.image_view_hide,
                    R.id.checkbox_hide, R.drawable.ic_hide, pref.hide)
            deleteCheckBox = bindCheckBox(R.id.image_view_delete,
                    R.id.checkbox_delete, R.drawable.ic_delete, pref.delete)
            gcParentCacheCheckBox = bindCheckBox(R.id.image_view_gc_parent_cache,
                    R.id.checkbox_gc_parent_cache, R.drawable.ic_gc, pref.gcParentCache)
            gcHintCheckBox = bindCheckBox(R.id.image_view_gc_hint,
                    R.id.checkbox_gc_hint, R.drawable.ic_hint, pref.gcHint)
            gcLoadWptsCheckBox = bindCheckBox(R.id.image_view_gc_load_wpts,
                    R.id.checkbox_gc_load_wpts, R.drawable.ic_gc_waypoints, pref.loadWpts)
            gcLogVisitCheckBox = bindCheckBox(R.id.image_view_gc_log_visit,
                    R.id.checkbox_gc_log_visit, R.drawable.ic_field_notes, pref.gcLogVisit)

            // bind values to spinners
            val list = arrayOf<CharSequence>(ResourceUtils.getS(R.string.never),
                    ResourceUtils.getS(R.string.on_hower), ResourceUtils.getS(R.string.always))
            // The initial selection is the list entry at labelsMode, so a stored value outside 0
            // to 2 fails here with an index error before the dialog is built.
            SpinnerHelper.setupSpinner(labelsModeSpinner, list, list[pref.labelsMode],
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>, view: View?,
                                position: Int, id: Long) {
                            // The spinner position is stored unchanged, so list order defines the
                            // saved value: choosing the first entry stores 0.
                            pref.labelsMode = position
                            logState()
                        }
                        override fun onNothingSelected(parent: AdapterView<*>) {}
                    })

            // hide
            if (!ResourceUtils.getB(R.bool.point_popup_setup_content)) {
                // When the resource flag is false, the headers and the context menu group are
                // hidden, but their checkboxes are still bound and still update the preference.
                baseView.findViewById<View>(R.id.header_basic_settings).hide()
                baseView.findViewById<View>(R.id.header_context_menu).hide()
                baseView.findViewById<View>(R.id.view_group_context_menu).hide()
            }

            // build dialog
            return CustomDialog.Builder(requireContext(), true)
                    .setTitle(R.string.pref_point_label_content, R.drawable.ic_settings_map)
                    .setView(baseView, true)
                    .create()
        }

        /**
         * Sets the icon, then the checked state, then the listener, in that order, so the initial
         * state does not trigger a callback; it returns the box so the caller can keep it for the
         * identity checks.
         */
        private fun bindCheckBox(imageViewId: Int, checkBoxId: Int, imageRes: Int, checked: Boolean): CheckBox {
            baseView.findViewById<ImageView>(imageViewId).setImageResource(imageRes)
            val checkBox = baseView.findViewById (checkBoxId) as CheckBox
            checkBox.isChecked = checked
            checkBox.setOnCheckedChangeListener(this)
            return checkBox
        }

        /**
         * Writes the new state into the matching preference field; the dialog keeps no copy of its
         * own.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Matching uses reference equality against the stored fields; a button that matches
            // none of them changes nothing, but logState still runs below.
            when {
                // Assumes factory is a PrefMapPointPopup; any other type fails this cast.
                buttonView === showAltitudeCheckBox  -> (factory as PrefMapPointPopup).showAltitude = isChecked
                buttonView === detailsCheckBox -> (factory as PrefMapPointPopup).details = isChecked
                buttonView === navigateToCheckBox -> (factory as PrefMapPointPopup).navigateTo = isChecked
                buttonView === guideToCheckBox -> (factory as PrefMapPointPopup).guideTo = isChecked
                buttonView === compassCheckBox -> (factory as PrefMapPointPopup).compass = isChecked
                buttonView === editCheckBox -> (factory as PrefMapPointPopup).edit = isChecked
                buttonView === hideCheckBox -> (factory as PrefMapPointPopup).hide = isChecked
                buttonView === deleteCheckBox -> (factory as PrefMapPointPopup).delete = isChecked
                buttonView === gcParentCacheCheckBox -> (factory as PrefMapPointPopup).gcParentCache = isChecked
                buttonView === gcHintCheckBox -> (factory as PrefMapPointPopup).gcHint = isChecked
                buttonView === gcLoadWptsCheckBox -> (factory as PrefMapPointPopup).loadWpts = isChecked
                buttonView === gcLogVisitCheckBox -> (factory as PrefMapPointPopup).gcLogVisit = isChecked
            }

            // log changes
            logState()
        }
    }
}
