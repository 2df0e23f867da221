/*
 * Stores the keep-screen-on preference and applies it to the current activity's window. Five
 * values are read from and written to AppSettings under fixed keys: an on/off flag, a choice of
 * always (0) or conditional (1), and condition flags for GPS, guiding and power source.
 * computeKeepScreenOn combines these with the live GPS, guiding and plug state, and setHighlight3
 * and setHighlight2 then add or clear FLAG_KEEP_SCREEN_ON on the window; onSettingsChanged,
 * refresh and update all lead to that path. PrefDialog edits the same fields through a switch, two
 * radio buttons and three check boxes.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import common.A
import o.ActivityBase
import o.ActivityProvider
import o.AppSettings
import o.BasePreference
import app.DialogBuilder
import o.GpsSourceManager as EventBusRegistry
import o.isGpsEnabled
import o.KeyboardHelper

import o.DeviceStateMonitor as PhoneStateInformation
import common.RadioGroupSet
import common.SwitchWrapper
import app.Logger4
import o.ResourceUtils

class PrefAlwaysScreenOn : BasePreference (
	/* titleRes= */ R.string.pref_always_screen_on,
	/* descriptionRes= */ R.string.pref_always_screen_on_desc,
	/* settingsKey= */ "KEY_DIA_ALWAYS_SCREEN_ON") {

	override fun onCreateDialog(act: ActivityBase): PrefDialogUi<*> {
		return PrefDialog()
	}

	override fun getSummary(): CharSequence {
		val summary = when {
			// For example, enabled with choice 1 and no condition flag set gives the disabled
			// text, the same as when the switch is off.
			keepScreenOnEnabled == false -> {
				ResourceUtils.getS(R.string.disabled)
			}

			choice == 0 -> {
				ResourceUtils.getS(R.string.always)
			}

			keepScreenGps || keepScreenGuiding || keepScreenPowerSource -> {
				ResourceUtils.getS(R.string.specify)
			}

			else -> {
				ResourceUtils.getS(R.string.disabled)
			}
		}
		return summary
	}

	override fun onSettingsChanged() {
		setHighlight3()
	}

	override fun loadFromSettings(settingsEx: AppSettings) {
		keepScreenOnEnabled = settingsEx.getValue("KEY_B_ALWAYS_SCREEN_ON", keepScreenOnEnabled)
		choice = settingsEx.getValue("KEY_I_ALWAYS_SCREEN_ON_CHOOSE", choice)
		keepScreenGps = settingsEx.getValue("KEY_B_ALWAYS_SCREEN_ON_GPS_ON", keepScreenGps)
		keepScreenGuiding = settingsEx.getValue("KEY_B_ALWAYS_SCREEN_ON_GUIDE_ON", keepScreenGuiding)
		keepScreenPowerSource = settingsEx.getValue("KEY_B_ALWAYS_SCREEN_ON_POWER_ON", keepScreenPowerSource)
	}

	override fun saveToSettings(settingsEx: AppSettings) {
		settingsEx.putValue("KEY_B_ALWAYS_SCREEN_ON", keepScreenOnEnabled)
		settingsEx.putValue("KEY_I_ALWAYS_SCREEN_ON_CHOOSE", choice)
		settingsEx.putValue("KEY_B_ALWAYS_SCREEN_ON_GPS_ON", keepScreenGps)
		settingsEx.putValue("KEY_B_ALWAYS_SCREEN_ON_GUIDE_ON", keepScreenGuiding)
		settingsEx.putValue("KEY_B_ALWAYS_SCREEN_ON_POWER_ON", keepScreenPowerSource)
	}

	/**
	 * Decide if screen should be kept on in the current state.
	 */
	private fun computeKeepScreenOn(): Boolean {
		return when {
			!keepScreenOnEnabled -> {
				false
			}

			choice == 0 -> {
				true
			}

			else -> {
				// && binds tighter than ||, so this is three alternatives: the GPS flag with GPS
				// enabled, the guiding flag with guiding supported and active, or the power flag
				// with the device plugged in or charging. For example, only the power flag set and
				// the device plugged in gives true.
				keepScreenGps && EventBusRegistry.instance.isGpsEnabled()
						|| keepScreenGuiding && A.isGuidingSupported()
						&& A.getGuidingContent()!!.isGuiding()
						|| keepScreenPowerSource &&
						(PhoneStateInformation.getInstance().isPlugged ||
								PhoneStateInformation.getInstance().isCharging)
			}
		}
	}

	/**
	 * The default argument is evaluated on each call, so it picks up whatever activity is current
	 * at that moment; with no activity the window is left unchanged.
	 */
	fun setHighlight3(activity: Activity? = ActivityProvider.getActivity()) {
		if (activity == null) {
			Logger4.d("setHighlight(), activity is invalid")
			return
		}
		setHighlight2(activity.window)
	}

	fun setHighlight2(window: Window?) {
		if (window == null) {
			Logger4.d("setHighlight(), window is invalid")
			return
		}

		// The decision is made inside the posted block, so it reflects the settings when the block
		// runs, not when this method was called.
		KeyboardHelper.post {
			if (!computeKeepScreenOn()) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
			} else {
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
			}
		}
	}

	fun refresh() {
		setHighlight3()
	}

	/** Same as [refresh]. */
	fun update() = refresh()

	private var keepScreenOnEnabled = false

	private var choice: Int = 0
	private var keepScreenGps: Boolean = false
	private var keepScreenGuiding: Boolean = false
	private var keepScreenPowerSource: Boolean = false

	/**
	 * Property initializers and init blocks run in declaration order, so the defaults above are
	 * already assigned and cannot overwrite what is loaded here.
	 */
	init {
		initFromSettings(AppSettings.instance.current)
	}

	/**
	 * Dialog for the always screen on setting.
	 */
	class PrefDialog
		: PrefDialogUi<PrefAlwaysScreenOn>(), CompoundButton.OnCheckedChangeListener {

		private lateinit var rgChoose: RadioGroupSet
		private lateinit var rbAlways: RadioButton
		private lateinit var rbSpecify: RadioButton

		private lateinit var chbGuideOn: CheckBox
		private lateinit var chbGpsOn: CheckBox
		private lateinit var chbPowerOn: CheckBox

		private lateinit var pstOnOff: SwitchWrapper

		override fun createContent(savedInstanceState: Bundle?, factory: PrefAlwaysScreenOn): CustomDialog {
			val layout = View.inflate(context, R.layout.pref_always_screen_on, null)

			pstOnOff = SwitchWrapper(layout)
			pstOnOff.bindViews()

			// Button order matters: index 0 is rbAlways and index 1 is rbSpecify, matching the
			// stored choice values.
			rgChoose = RadioGroupSet()
			rbAlways = layout.findViewById(R.id.radio_button_always)
			rgChoose.addButton(rbAlways)
			rbSpecify = layout.findViewById(R.id.radio_button_specify)
			rgChoose.addButton(rbSpecify)
			chbGpsOn = layout.findViewById(R.id.checkbox_gps_on)
			chbGuideOn = layout.findViewById(R.id.checkbox_guide_on)
			chbPowerOn = layout.findViewById(R.id.checkbox_power_source_on)

			// initialize values
			pstOnOff.setOn(!factory.keepScreenOnEnabled)
			pstOnOff.setOn(factory.keepScreenOnEnabled)
			rgChoose.select(factory.choice)
			chbGpsOn.isChecked = factory.keepScreenGps
			chbGuideOn.isChecked = factory.keepScreenGuiding
			chbPowerOn.isChecked = factory.keepScreenPowerSource

			refreshViewDescription2()

			// set listeners
			pstOnOff.setOnCheckedChangeListener(this)
			// Listeners are attached only after the initial values are set, so filling the views
			// does not call back into the preference. After that, a click on any button other than
			// rbAlways stores choice 1.
			rgChoose.setClickListener(View.OnClickListener { v ->
				factory.choice = if (v === rbAlways) 0 else 1
				refreshViewDescription2()
			})
			chbGpsOn.setOnCheckedChangeListener(this)
			chbGuideOn.setOnCheckedChangeListener(this)
			chbPowerOn.setOnCheckedChangeListener(this)

			logState()

			// build dialog
			val builder = CustomDialog.Builder(requireContext(), true)
			builder.setTitle(R.string.pref_always_screen_on, R.drawable.ic_settings_global)
			builder.setView(layout, true)
			return builder.create()

		}

		// One listener serves the switch and all three check boxes; each change is written
		// straight to the preference fields, and the enabled state is then recomputed.
		override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
			when (buttonView) {
				pstOnOff.getSwitch() -> {
					preference.keepScreenOnEnabled = isChecked
				}
				chbGpsOn -> {
					preference.keepScreenGps = isChecked
				}
				chbGuideOn -> {
					preference.keepScreenGuiding = isChecked
				}
				chbPowerOn -> {
					preference.keepScreenPowerSource = isChecked
				}
			}

			refreshViewDescription2()
		}

		private fun refreshViewDescription2() {
			rgChoose.setEnabled(pstOnOff.isOn())
			// The condition check boxes can be changed only while the switch is on and the second
			// button (specify) is selected; with the switch off, the radio group is disabled as
			// well.
			chbGpsOn.isEnabled = pstOnOff.isOn() && rgChoose.getSelectedIndex() == 1
			chbGuideOn.isEnabled = pstOnOff.isOn() && rgChoose.getSelectedIndex() == 1
			chbPowerOn.isEnabled = pstOnOff.isOn() && rgChoose.getSelectedIndex() == 1
		}
	}

	companion object {

	}
}
