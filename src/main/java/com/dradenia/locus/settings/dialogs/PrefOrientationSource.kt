/*
 * Keeps the user's choice of orientation source (hardware sensors, GPS, or an automatic switch at
 * a speed) together with that speed. Both values are persisted through AppSettings and edited in a
 * radio-button dialog. Construction loads the stored values. effectiveSourceType and summaryText
 * report GPS (1) whenever sensors are unavailable, whatever was chosen. The nested PrefDialog
 * binds its three radios and a speed field to the same two fields, writes them back on confirm,
 * then calls notifyValueChanged.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.ActivityProvider
import o.AppSettings
import o.BasePreference
import app.DialogBuilder
import o.ErrorLogger
import o.NumberUtils as NumberChecks
import o.NumberParser
import o.SensorOrientation as OrientationManager
import app.RadioGroupSet
import o.EnvironmentSensors as SensorSupport
import app.SpeedEditor
import o.ExtractorFactory.ElementMapExtractor as UnitFormat
import o.ResourceUtils

/**
 * Preference for selecting the source of user orientation
 */
class PrefOrientationSource : BasePreference(R.string.pref_sensors_orient_source,
        R.string.pref_sensors_orient_source_desc, "KEY_DIA_ORIENT_SOURCE") {

    /**
     * Type of orientation source used for finding user orientation
     */
    private var sourceType: Int = 2

    /**
     * Speed value used when the automatic source type is selected.
     */
    var autoChangeValue: Double = "1.0".toDouble()
            private set
    /**
     * Returns correct source type that should be used. In case when
     * user hasn't hardware system/useful sensors for orientation, GPS
     * value should be used instead (regardless of defined user request).
     *
     * @return `0` for hardware, `1` for GPS or `2` for automatic change
     */
    val effectiveSourceType: Int
        get() {
            // Missing sensors override the stored choice: with no sensor support, a saved 0 or 2
            // still yields 1.
            if (!SensorSupport.isAvailable()) {
                return 1
            }
            return sourceType
        }

    /**
     * Returns true for hardware or automatic source, if sensors are supported.
     */
    val isHardwareOrAutoActive: Boolean
        get() = SensorSupport.isAvailable()
                && (sourceType == 0 || sourceType == 2)

    init {
        // The property initializers above run first, so sourceType is 2 and autoChangeValue is 1.0
        // before any settings are read.
        initialize(AppSettings.instance.settings())
    }

    override fun loadFromSettings(settingsEx: AppSettings) {
        // The current value is the default, so a missing key keeps 2; the stored value is read as
        // any Number and narrowed to Int.
        sourceType = (settingsEx.get("KEY_I_ORIENT_SOURCE", sourceType) as Number).toInt()
        // The speed is stored as text and parsed back; a missing key parses the current value's
        // string, e.g. "1.0".
        autoChangeValue = NumberParser.parseDouble(
                settingsEx.get("KEY_S_ORIENT_SOURCE_AUTO_CHANGE_VALUE", autoChangeValue.toString()))
    }

    override fun saveToSettings(settingsEx: AppSettings) {
        settingsEx.put("KEY_I_ORIENT_SOURCE", sourceType)
        // Saved as a string to match the string read in loadFromSettings.
        settingsEx.put("KEY_S_ORIENT_SOURCE_AUTO_CHANGE_VALUE", autoChangeValue.toString())
    }

    override fun onReset() {
        OrientationManager.getInstance().manageSensors()
    }

    override fun createDialog(act: ActivityBase): PrefDialogUi<*>? {
        return PrefDialog()
    }

    override val summaryText: CharSequence?
        get() {
            var txt: CharSequence = ""

            // This is the same fallback as effectiveSourceType, so a stored 2 on a device without
            // sensors shows the GPS text.
            val finalType = if (SensorSupport.isAvailable()) sourceType else 1
            when (finalType) {
                0 -> txt = ResourceUtils.getS(R.string.pref_sensors_orient_hardware)
                1 -> txt = ResourceUtils.getS(R.string.pref_sensors_orient_gps)
                // The automatic summary joins its label and the speed formatted in the current
                // speed unit with ", ". Any other code leaves the text empty.
                2 -> txt = StringBuilder()
                        .append(ResourceUtils.getS(R.string.pref_sensors_orient_auto_change))
                        .append(", ")
                        .append(SpeedEditor.instance.unit.format(autoChangeValue))
                        .toString()
            }
            return txt
        }

    class PrefDialog : PrefDialogUi<PrefOrientationSource>() {

        override fun createContent(savedInstanceState: Bundle?, factory: PrefOrientationSource): CustomDialog? {
            return buildDialog(savedInstanceState, factory)
        }

        protected fun buildDialog(savedInstanceState: Bundle?, f: PrefOrientationSource): CustomDialog? {
            // check hardware
            if (!SensorSupport.isAvailable()) {
                ErrorLogger.showMessage(R.string.pref_sensors_orient_not_available)
                return null
            }

            // prepare UI
            val vContent = View.inflate(requireContext(), R.layout.pref_orientation_source, null)
            val rbHardware = vContent.findViewById<RadioButton>(R.id.radio_button_orient_hardware)
            val rbGps = vContent.findViewById<RadioButton>(R.id.radio_button_orient_gps)
            val rbAutomatic = vContent.findViewById<RadioButton>(R.id.radio_button_orient_auto_change)

            // add radio set for better manipulation
            val rset = RadioGroupSet()
            // The order of adding gives the indexes 0 hardware, 1 GPS and 2 automatic, matching
            // the sourceType codes used by select and getSelectedIndex below.
            rset.add(rbHardware)
            rset.add(rbGps)
            rset.add(rbAutomatic)

            val etSpeed = vContent.findViewById<EditText>(R.id.edit_text_speed)
            rset.setListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The speed field is editable only while the automatic radio is the one
                    // clicked.
                    etSpeed.setEnabled(v === rbAutomatic)
                }
            })

            // init with current values
            rset.select(f.sourceType)
            SpeedEditor.instance.setup(etSpeed, f.autoChangeValue,
                    SpeedEditor.instance.unit as UnitFormat, R.string.pref_sensors_orient_auto_change)

            // build dialog
            val db = CustomDialog.Builder(requireContext(), true)
            db.setPosition(CustomDialog.Position.MIDDLE)
            db.setTitle(f.titleRes, R.drawable.ic_compass)
            db.setView(vContent, true)
            db.setPositiveButton(R.string.set, object : CustomDialog.OnButtonClick {
                override fun onClick(dlg: CustomDialog?, view: View?, which: Int): Boolean {
                    // prepare value
                    val newValue: Double
                    // When the field is enabled, parsing only accepts positive speeds. An invalid
                    // result returns false, so the dialog stays open and nothing is saved.
                    if (etSpeed.isEnabled) {
                        newValue = SpeedEditor.instance.parse(etSpeed,
                                SpeedEditor.instance.unit as UnitFormat) { value ->
                            value > 0
                        }
                        if (!NumberChecks.isValid(newValue)) {
                            return false
                        }
                    } else {
                        // When the field is disabled, it is parsed without a check; the result is
                        // kept only if it passes the validity and positive test below.
                        newValue = SpeedEditor.instance.parse(etSpeed,
                                SpeedEditor.instance.unit as UnitFormat)
                    }

                    // The radio index is stored directly as the source type code.
                    f.sourceType = rset.getSelectedIndex()
                    if (NumberChecks.isValid(newValue) && newValue > 0) {
                        f.autoChangeValue = newValue
                    }
                    // Runs only after both fields are updated, so listeners see the new pair.
                    notifyValueChanged()
                    return true
                }
            })
            // Cancel only dismisses; neither field changes.
            db.setNegativeButton(R.string.cancel, CustomDialog.DISMISS)
            // The built dialog is handed back through createContent.
            return db.create()
        }

    }

    companion object

}
