/*
 * Stores and edits how the route is recalculated during navigation: an automatic mode given as a
 * 0-based index over three choices, a distance for automatic recalculation, and a manual mode
 * given as 1 or 2. onLoad and onSave keep all three as strings in AppSettings. PrefDialog fills
 * two radio groups and a distance field from these values and shows a live warning when the
 * distance is below 25. On dismiss, it writes everything back, raising the distance to at least 25
 * and turning the manual index back into a 1-based value.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.view.View

import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R

import o.ActivityBase
import o.AppSettings
import o.BasePreference
import app.DialogBuilder
import common.DistanceHelper
import common.DistanceInputLayout
import common.ErrorHelper
import o.NumberParser
import common.RadioGroupSet
import o.ResourceUtils
import common.SimpleTextWatcher

import kotlin.math.max

/**
 * Preference for route recalculation during navigation.
 */
class PrefNavigationRecalculate : BasePreference(
        R.string.navigation_recalculate,
        R.string.navigation_recalculate_desc,
        "KEY_PREF_NAVIGATION_RECALCULATE") {

    /** Mode of automatic recalculation.  */
    var autoMode = 0

    /** Automatic recalculation distance. */
    var autoDistance = 100.0f
        /**
         * The dialog always stores at least 25 here, in whatever unit DistanceHelper.getDistance
         * returns for the default unit.
         */
        private set

    /** Manual recalculation mode.  */
    var manualMode = 1
        /**
         * manualMode is 1-based (1 or 2 from the dialog), while autoMode is the 0-based radio
         * index.
         */
        private set

    init {
        setSettings(AppSettings.instance)
    }

    /**
     * Each value is stored as a string; the field's current value is the default when the key is
     * missing.
     */
    override fun onLoad(settingsEx: AppSettings) {
        autoMode = NumberParser.parseInt(settingsEx.getValue("KEY_S_NAVIGATION_AUTO_RECALCULATE",
                autoMode.toString()))
        autoDistance = NumberParser.parseFloat(settingsEx.getValue("KEY_S_NAVIGATION_AUTO_RECALCULATE_AT_DISTANCE",
                autoDistance.toString()))
        manualMode = NumberParser.parseInt(settingsEx.getValue("KEY_S_NAVIGATION_MANUAL_RECALCULATE",
                manualMode.toString()))
    }

    /**
     * Writes the same three keys as strings, matching the parsing in onLoad.
     */
    override fun onSave(settingsEx: AppSettings) {
        settingsEx.putValue("KEY_S_NAVIGATION_AUTO_RECALCULATE",
                autoMode.toString())
        settingsEx.putValue("KEY_S_NAVIGATION_AUTO_RECALCULATE_AT_DISTANCE",
                autoDistance.toString())
        settingsEx.putValue("KEY_S_NAVIGATION_MANUAL_RECALCULATE",
                manualMode.toString())
    }

    override fun createDialog(act: ActivityBase): PrefDialogUi<PrefNavigationRecalculate> {
        return PrefDialog()
    }

    /**
     * The summary is empty when autoMode is 0 or any value other than 1 or 2, and it never
     * mentions the distance or the manual mode.
     */
    override fun getSummary(): CharSequence? {
        // build string
        var ret = ""

        // add automatic recalculation
        if (autoMode == 1) {
            ret += ResourceUtils.getS(R.string.pref_navigation_auto_recalculate_target)
        } else if (autoMode == 2) {
            ret += ResourceUtils.getS(R.string.pref_navigation_auto_recalculate_along)
        }
        return ret
    }

    /**
     * Dialog of preference ([PrefNavigationRecalculate]).
     */
    class PrefDialog : PrefDialogUi<PrefNavigationRecalculate>() {

        /**
         * Hands the work to buildView.
         */
        override fun createContent(bundle: Bundle?, factory: PrefNavigationRecalculate): CustomDialog {
            return buildView(bundle, factory as PrefNavigationRecalculate)
        }

        /**
         * Builds the view from the preference's values, then returns a dialog whose dismiss
         * listener copies the controls back.
         */
        protected fun buildView(bundle: Bundle?, factory: PrefNavigationRecalculate): CustomDialog {
            // prepare view
            val v = View.inflate(requireContext(), R.layout.pref_navigation_recalculate, null)
            val etDistance = v.findViewById<DistanceInputLayout>(R.id.input_text_distance).apply {
                // The decimal flag allows fractional distances in the display unit.
                editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

                // Shows the stored distance in the default unit.
                DistanceHelper.setDistance(editText, factory.autoDistance, DistanceHelper.defaultUnit, 0)

                editText.addTextChangedListener(object : SimpleTextWatcher {

                    override fun afterTextChanged(editable: Editable) {
                        val value = DistanceHelper.getDistance(editText, DistanceHelper.defaultUnit)
                        // This only warns and does not stop the dialog closing; the dismiss
                        // listener raises the value instead, so entering 10 shows the error and
                        // saves 25.
                        if (value < 25.0) {
                            ErrorHelper.setError(editText, ResourceUtils.getSFormatted(
                                    R.string.value_below_minimum_X,
                                    DistanceHelper.defaultUnit.format(25.0)))
                        } else {
                            editText.setError(null)
                        }
                    }
                })
            }
            val rbgAuto = RadioGroupSet().apply {
                addButton(v.findViewById(R.id.radio_button_auto_no))
                addButton(v.findViewById(R.id.radio_button_auto_target))
                addButton(v.findViewById(R.id.radio_button_auto_route))
                // The distance field is enabled only while automatic recalculation is on, meaning
                // index 1 or 2.
                setOnCheckedChange { etDistance.isEnabled = checkedIndex != 0 }
                // Buttons are added in the order no, target, route, so the index equals autoMode.
                checkedIndex = factory.autoMode
            }

            // manual
            val manualRadio = RadioGroupSet().apply {
                addButton(v.findViewById(R.id.radio_button_manual_target))
                addButton(v.findViewById(R.id.radio_button_manual_route))
                // Converts the 1-based manualMode to a 0-based index, so manualMode 1 selects the
                // first button.
                checkedIndex = factory.manualMode - 1
            }

            // build dialog
            return CustomDialog.Builder(requireContext(), true)
                    .setPosition(CustomDialog.Position.MIDDLE)
                    .setTitle(R.string.navigation_recalculate, R.drawable.ic_synchronize)
                    .setView(v, true)
                    .setOnDismissListener {

                        // The index is stored as it is, matching the values getSummary checks.
                        factory.autoMode = rbgAuto.checkedIndex

                        val distance = DistanceHelper.getDistance(etDistance.editText, DistanceHelper.defaultUnit)
                        // Clamps the value to at least 25: an entry of 12.5 is saved as 25.0,
                        // while 140 stays 140.0.
                        factory.autoDistance = (max(distance, 25.0)).toFloat()
                        // Back to 1-based, so the second button (index 1) stores 2.
                        factory.manualMode = manualRadio.checkedIndex + 1
                        notifyValueChanged()
                    }
                    .create()
        }
    }
}
