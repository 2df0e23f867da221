package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.AppContext
import o.AppSettings
import app.LicenseManager as AutoOffBlocker
import o.BasePreference
import app.DialogBuilder
import o.GpsSourceManager as EventBusRegistry
import o.HelpButtons
import o.ResourceUtils
import common.SwitchWrapper
import o.ExtractorFactory.ElementMapExtractor as UnitFormat
import common.UnitsFormatter
import common.ValueEditText
import common.isValidNumber
import common.setNumberValue
import common.toFloatNumber
import common.toIntNumber

/**
 * Custom preference for GPS automatic turning off.
 */
class PrefGpsAutoOff : BasePreference(R.string.pref_gps_sleep_allow, R.string.pref_gps_sleep_allow_desc, "PREF_GPS_AUTO_OFF") {

    /**
     * Check if automatic turn on/off is allowed.
     */
    var gpsSleepAllow = false
        private set

    /**
     * Length of part when GPS should sleep. Zero means GPS do not sleep.
     */
    var sleepLength: Int = 60
        private set

    /**
     * Required accuracy to switch GPS into sleeping state.
     */
    var minAccuracy: Float = 100f
        private set

    /**
     * Set maximal time for which GPS could try to receive
     * accuracy lower than required (if no such available)
     */
    var maxSearchTime: Int = 60
        private set

    /**
     * Allow automatic GPS off even when [AutoOffBlocker] is active.
     */
    var keepEnabled = true
        private set

    init {
        initialize(AppSettings.getInstance())
    }

    /**
     * Read content from AppSettings.
     * @param settingsEx settings to read from.
     */
    override fun loadSettings(settingsEx: AppSettings) {
        // The current field values act as defaults for missing keys, so the initializers above are
        // the values used on first run. Numbers are stored as strings and parsed back, so the keys
        // keep their string form on both load and save.
        gpsSleepAllow = settingsEx.get("KEY_B_GPS_SLEEP_ALLOW", gpsSleepAllow)
        sleepLength = settingsEx.get("KEY_S_GPS_SLEEP_LENGTH", sleepLength.toString()).toIntNumber()
        minAccuracy = settingsEx.get("KEY_S_GPS_SLEEP_MIN_ACCURACY", minAccuracy.toString()).toFloatNumber()
        maxSearchTime = settingsEx.get("KEY_S_GPS_SLEEP_MAX_TIME_SEARCH", maxSearchTime.toString()).toIntNumber()
        keepEnabled = settingsEx.get("KEY_B_GPS_SLEEP_KEEP_ENABLED", keepEnabled)
    }

    /**
     * Save content to AppSettings.
     * @param settingsEx settings to save to.
     */
    override fun saveSettings(settingsEx: AppSettings) {
        settingsEx.put("KEY_B_GPS_SLEEP_ALLOW", gpsSleepAllow)
        settingsEx.put("KEY_S_GPS_SLEEP_LENGTH", sleepLength.toString())
        settingsEx.put("KEY_S_GPS_SLEEP_MIN_ACCURACY", minAccuracy.toString())
        settingsEx.put("KEY_S_GPS_SLEEP_MAX_TIME_SEARCH", maxSearchTime.toString())
        settingsEx.put("KEY_B_GPS_SLEEP_KEEP_ENABLED", keepEnabled)
    }

    /**
     * Create dialog for editing preference.
     * @param act main activity instance
     * @return dialog instance or null if no dialog exists
     */
    override fun createDialog(act: ActivityBase): PrefDialogUi<*>? {
        return PrefDialog()
    }

    override fun onClick() {
        EventBusRegistry.checkRestart()
    }

    /**
     * Get short description for preference.
     * @return text description
     */
    override fun getSummary(): CharSequence {
        // A disabled preference shows an empty summary rather than a "disabled" text.
        return if (gpsSleepAllow) {
            ResourceUtils.getS(R.string.enabled)
        } else {
            ""
        }
    }

    /**
     * Get flag that automatic GPS off is active.
     * @return true if GPS auto off is active and allowed from preferences
     */
    fun isAutoOffActive(): Boolean {
        // Active only when allowed, the sleep length is positive, and either keepEnabled is set or
        // no AutoOffBlocker is active. For example, allowed with 60 s and an active blocker gives
        // true only if keepEnabled is true.
        return gpsSleepAllow && (sleepLength > 0) && (keepEnabled || !AutoOffBlocker.isLicensed())
    }

    /**
     * Dialog for editing specific preference.
     */
    class PrefDialog : PrefDialogUi<PrefGpsAutoOff>() {

        override fun createContent(savedInstanceState: Bundle?, factory: PrefGpsAutoOff): CustomDialog? {
            // create view for automatic button
            val view = View.inflate(requireContext(), R.layout.pref_gps_auto_off, null)

            // define switch to enable or disable automatic GPS switch off
            val swAuto = SwitchWrapper(view)

            // define editor with pause length
            val etPauseLen = view.findViewById<ValueEditText>(R.id.edit_text_pause_length)

            // editor with minimal accuracy
            val etMinAccuracy = view.findViewById<ValueEditText>(R.id.edit_text_min_accuracy)

            // editor with maximal search time
            val etMaxSearchTime = view.findViewById<ValueEditText>(R.id.edit_text_max_search_time)
            val keepEnabled = view.findViewById<CheckBox>(R.id.checkbox_keep_enabled)
            val keepEnabledHelp = view.findViewById<TextView>(R.id.text_view_keep_enabled_help)

            // init switch state
            swAuto.bindViews()
            // The editors and the checkbox are usable only while the main switch is on.
            swAuto.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {

                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    etPauseLen.setEnabled(isChecked)
                    etMinAccuracy.setEnabled(isChecked)
                    etMaxSearchTime.setEnabled(isChecked)
                    keepEnabled.setEnabled(isChecked)
                    keepEnabledHelp.setEnabled(isChecked)
                }
            })

            // prepare editors with text values
            etPauseLen.setNumberValue(factory.sleepLength, UnitsFormatter.timeUnit() as UnitFormat, -1)
            etMinAccuracy.setNumberValue(factory.minAccuracy, UnitsFormatter.lengthUnit() as UnitFormat, -1)
            etMaxSearchTime.setNumberValue(factory.maxSearchTime, UnitsFormatter.timeUnit() as UnitFormat, -1)
            keepEnabled.setChecked(factory.keepEnabled)

            // init state
            val autoOff = factory.gpsSleepAllow
            // Setting the opposite state first makes the next call a real change, so the
            // checked-change listener runs and the editors' enabled state matches the stored flag.
            swAuto.setOn(!autoOff)
            swAuto.setOn(autoOff)

            // create dialog
            val dialog = CustomDialog.Builder(requireContext(), true)

            // set icon, title
            dialog.setTitle(R.string.pref_gps_sleep_allow, R.drawable.ic_gps_auto_off)

            // attach shared dialog extras
            dialog.addIconButton(R.drawable.ic_help) { _, _, _ -> HelpButtons.showHelp(requireContext(), 71); false }
            dialog.setView(view, true)

            // save button
            dialog.setPositiveButton(R.string.set, object : CustomDialog.OnButtonClick {
                // Nothing is written to the preference until all three fields parse and pass their
                // minimums. Any failure returns false and leaves every stored value unchanged.
                override fun onClick(dialog: CustomDialog?, view: View?, which: Int): Boolean {
                    // load current values
                    val sleepLength = UnitsFormatter.parseValue(
                            etPauseLen.readText(), UnitsFormatter.timeUnit() as UnitFormat,
                            IsAtLeastTen)
                    if (!sleepLength.isValidNumber()) {
                        return false
                    }
                    val minAccuracy = UnitsFormatter.parseValue(
                            etMinAccuracy.readText(), UnitsFormatter.lengthUnit() as UnitFormat,
                            IsAtLeastOne)
                    if (!minAccuracy.isValidNumber()) {
                        return false
                    }
                    val maxSearchTime = UnitsFormatter.parseValue(
                            etMaxSearchTime.readText(), UnitsFormatter.timeUnit() as UnitFormat,
                            IsAtLeastFifteen)
                    if (!maxSearchTime.isValidNumber()) {
                        return false
                    }

                    // update factory pref
                    factory.gpsSleepAllow = swAuto.isOn()
                    // Converting to an integer drops the fractional part, so 12.7 becomes 12.
                    factory.sleepLength = sleepLength.toInt()
                    factory.minAccuracy = minAccuracy.toFloat()
                    factory.maxSearchTime = maxSearchTime.toInt()
                    factory.keepEnabled = keepEnabled.isChecked()

                    // clearance
                    notifyValueChanged()
                    return true
                }
            })

            // cancel button
            dialog.setNegativeButton(R.string.cancel, CustomDialog.DISMISS)

            return dialog.create()
        }
    }
}

/**
 * Minimum accepted sleep length; anything below 10 is rejected as invalid.
 */
private object IsAtLeastTen : (Double) -> Boolean {
    override fun invoke(value: Double): Boolean {
        return value >= 10
    }

}

/**
 * Minimum accepted accuracy; anything below 1 is rejected as invalid.
 */
private object IsAtLeastOne : (Double) -> Boolean {
    override fun invoke(value: Double): Boolean {
        return value >= 1
    }

}

/**
 * Minimum accepted maximum search time; anything below 15 is rejected as invalid.
 */
private object IsAtLeastFifteen : (Double) -> Boolean {
    override fun invoke(value: Double): Boolean {
        return value >= 15
    }

}
