/*
 * Stores the map color mode preference in AppSettings and answers whether night, low-contrast or
 * high-contrast mode applies. That preference is an on/off flag, a mode number from 1 to 3, and an
 * automatic-night flag. The nested dialog lets the user toggle the feature, pick a mode with radio
 * buttons and set automatic night. The on/off flag is written into the preference as soon as the
 * switch is refreshed. The mode and automatic flag are written back when the dialog is dismissed,
 * followed by notifyValueChanged. With automatic night on, isNightModeActive follows
 * DaylightState.isDay and calls AppContext.refresh when that state differs from the last one it
 * saw.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.AppContext
import o.AppSettings
import o.BasePreference
import o.DayNightStateService as DaylightState
import app.DialogBuilder
import common.RadioGroupSet
import o.ResourceUtils
import common.SwitchWrapper

class PrefMapColorMode : BasePreference(R.string.pref_map_color_mode, R.string.pref_map_color_mode_desc, "PREF_MAP_COLOR_MODE") {

    /**
     * When true and mode 1 is chosen, night mode follows the day/night state instead of being
     * always on.
     */
    private var nightModeAuto = false

    /**
     * Set if color mode active or not.
     */
    var colorModeOn = false
        private set

    /**
     * Set current color mode to apply
     */
    private var colorMode: Int = 1

    /**
     * Holds the last DaylightState.isDay value read by isNightModeActive, so a day/night change
     * can be detected between calls.
     */
    private var lastSystemNightMode = false

    init {
        initialize(AppSettings.getInstance())
        // Seeding with true means the first check with isDay false counts as a change and triggers
        // a refresh if the main activity exists.
        lastSystemNightMode = true
    }

    override fun loadSettings(settingsEx: AppSettings) {
        colorModeOn = settingsEx.get("KEY_B_MAP_COLOR_MODE_ON", colorModeOn)
        colorMode = settingsEx.get("KEY_I_MAP_COLOR_MODE", colorMode)
        nightModeAuto = settingsEx.get("KEY_B_MAP_NIGHT_MODE_AUTO", nightModeAuto)
    }

    override fun saveSettings(settingsEx: AppSettings) {
        settingsEx.put("KEY_B_MAP_COLOR_MODE_ON", colorModeOn)
        settingsEx.put("KEY_I_MAP_COLOR_MODE", colorMode)
        settingsEx.put("KEY_B_MAP_NIGHT_MODE_AUTO", nightModeAuto)
    }

    override fun createDialog(act: ActivityBase): PrefDialogUi<*>? {
        return PrefDialog()
    }

    override fun onClick() {
        AppContext.refresh()
    }

    override fun getSummary(): CharSequence {
        if (!colorModeOn) {
            return ResourceUtils.getS(R.string.disabled)
        }
        // Mode numbers are 1 night, 2 low contrast and 3 high contrast; any other stored value
        // yields an empty summary.
        return when (colorMode) {
            1 -> ResourceUtils.getS(R.string.pref_map_night_mode)
            2 -> ResourceUtils.getS(R.string.low_contrast)
            3 -> ResourceUtils.getS(R.string.high_contrast)
            else -> ""
        }
    }

    fun isNightModeActive(): Boolean {
        if (colorModeOn && colorMode == 1) {
            if (!nightModeAuto) {
                return true
            }

            // Refreshes only when the state flipped and a main activity exists. For example, last
            // value true (day) and isDay now false causes a refresh, and the method then returns
            // true.
            if (DaylightState.isDay != lastSystemNightMode && AppContext.getMainActivity() != null) {
                AppContext.refresh()
            }
            lastSystemNightMode = DaylightState.isDay
            return !lastSystemNightMode
        }

        return false
    }

    fun isLowContrastActive(): Boolean {
        return colorModeOn && colorMode == 2
    }

    fun isHighContrastActive(): Boolean {
        return colorModeOn && colorMode == 3
    }

    companion object {
    }

    class PrefDialog : PrefDialogUi<PrefMapColorMode>(), CompoundButton.OnCheckedChangeListener {

        private lateinit var onOffSwitch: SwitchWrapper
        private lateinit var modeGroup: RadioGroupSet
        private lateinit var nightModeButton: RadioButton
        private lateinit var nightModeAutoCheckBox: CheckBox

        override fun createContent(savedInstanceState: Bundle?, factory: PrefMapColorMode): CustomDialog? {
            // inflate dialog layout
            val view = View.inflate(requireContext(), R.layout.pref_map_color_mode, null)

            // init on/off switch
            onOffSwitch = SwitchWrapper(view)
            onOffSwitch.bindViews()

            // init mode buttons
            nightModeButton = view.findViewById(R.id.radio_button_night_mode)
            nightModeAutoCheckBox = view.findViewById(R.id.checkbox_night_mode_auto)
            val lowContrastButton = view.findViewById<RadioButton>(R.id.radio_button_low_contrast)
            val highContrastButton = view.findViewById<RadioButton>(R.id.radio_button_high_contrast)

            // The dialog itself listens, so each switch toggle goes through onCheckedChanged and
            // re-syncs the enabled states.
            onOffSwitch.setOnCheckedChangeListener(this@PrefDialog)

            // create selection grid
            modeGroup = RadioGroupSet().apply {
                addButton(nightModeButton)
                addButton(lowContrastButton)
                addButton(highContrastButton)
                // The automatic checkbox stays enabled only while the clicked button is the night
                // mode button.
                setClickListener(View.OnClickListener { view ->
                    nightModeAutoCheckBox.setEnabled(view == nightModeButton)
                })
            }

            // init state
            nightModeAutoCheckBox.setChecked(factory.nightModeAuto)
            // A colorMode outside 1 to 3 leaves no radio button selected.
            when (factory.colorMode) {
                1 -> modeGroup.select(0)
                2 -> modeGroup.select(1)
                3 -> modeGroup.select(2)
            }
            // Set after the mode is selected, so refreshViewDescription can see the checked button
            // when deciding whether to enable the automatic checkbox.
            onOffSwitch.setOn(factory.colorModeOn)
            refreshViewDescription()

            // create dialog itself
            val dialog = CustomDialog.Builder(requireContext(), true)
            dialog.setTitle(R.string.pref_map_color_mode, R.drawable.ic_night_mode)
            dialog.setView(view, true)
            // Commits mode and automatic flag however the dialog closes; if no button is checked,
            // colorMode keeps its previous value.
            dialog.setOnDismissListener(DialogInterface.OnDismissListener { di ->
                when (modeGroup.getChecked()) {
                    nightModeButton -> factory.colorMode = 1
                    lowContrastButton -> factory.colorMode = 2
                    highContrastButton -> factory.colorMode = 3
                }
                factory.nightModeAuto = nightModeAutoCheckBox.isChecked

                // save new mode
                notifyValueChanged()
            })

            return dialog.create()
        }

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (buttonView == onOffSwitch.getSwitch()) {
                refreshViewDescription()
            }
        }

        private fun refreshViewDescription() {
            // update parent value
            val factory = this.factory
            // The on/off flag goes into the preference at once, not at dismiss, so it is already
            // updated while the dialog is still open.
            factory.colorModeOn = onOffSwitch.isOn()

            // update checkboxes
            if (onOffSwitch.isOn()) {
                modeGroup.setEnabled(true)
                nightModeAutoCheckBox.setEnabled(modeGroup.getChecked() == nightModeButton)
            } else {
                modeGroup.setEnabled(false)
                nightModeAutoCheckBox.setEnabled(false)
            }
        }
    }
}
