/*
 * Holds the user's sex, birth date, height and weight as a preference, reading and writing them
 * through AppSettings under typed keys and exposing them as a cached UserProfile. The nested
 * dialog fills its inputs from the preference's current fields. On confirmation it validates
 * height and weight, writes all four fields back and clears the cache, so the next getProfile call
 * builds a fresh profile.
 */
package com.dradenia.locus.settings.dialogs

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.AppSettings
import o.BasePreference
import common.CustomDialog as CoreDialog
import common.DatePanel
import common.DecimalFormatter
import common.RadioGroupSet
import common.UnitsHelper
import common.UserProfile
import common.isValid

class PrefUserParams : BasePreference(
	R.string.pref_track_rec_user_params,
	R.string.pref_track_rec_user_params_desc,
	"PREF_USER_PARAMS"
) {

	/**
	 * Sex is persisted by ordinal, so the stored integer indexes UserProfile.Sex.values(), and
	 * reordering that enum changes what saved values mean.
	 */
	private var sex = UserProfile.Sex.MALE
	private var birthDate = 0L
	private var height = 1.72f
	/**
	 * Weight is kept scaled by 1000, the same scale as the dialog's 10 * 1000 lower bound, so the
	 * default of 60 is held as 60000.
	 */
	private var weight = 60.0f * 1000.0f

	// cache
	private var cachedProfile: UserProfile? = null

	init {
		setSettings(AppSettings.instance)
	}

	/**
	 * Each key falls back to the field's current value, so a missing entry keeps the defaults
	 * above.
	 */
	override fun loadSettings(settingsEx: AppSettings) {
		sex = UserProfile.Sex.values()[settingsEx.get("KEY_I_USER_PROFILE_SEX", sex.ordinal)]
		birthDate = settingsEx.get("KEY_L_USER_PROFILE_BIRTH_DATE", birthDate)
		height = settingsEx.get("KEY_F_USER_PROFILE_HEIGHT", height)
		weight = settingsEx.get("KEY_F_USER_PROFILE_WEIGHT", weight)
	}

	override fun saveSettings(settingsEx: AppSettings) {
		settingsEx.put("KEY_I_USER_PROFILE_SEX", sex.ordinal)
		settingsEx.put("KEY_L_USER_PROFILE_BIRTH_DATE", birthDate)
		settingsEx.put("KEY_F_USER_PROFILE_HEIGHT", height)
		settingsEx.put("KEY_F_USER_PROFILE_WEIGHT", weight)
	}

	override fun createDialog(act: ActivityBase): PrefDialogUi<*>? {
		return PrefDialog()
	}

	/**
	 * Builds the profile once from the current fields and reuses it until cachedProfile is set
	 * back to null.
	 */
	fun getProfile(): UserProfile {
		return cachedProfile ?: UserProfile(0, sex, birthDate, height, weight).also {
			cachedProfile = it
		}
	}

	/**
	 * Dialog view with four inputs - sex, birth date, height and weight.
	 * By selecting new values inputs to existing Preference are saved.
	 */
	class PrefDialog : PrefDialogUi<PrefUserParams>() {

		override fun createContent(b: Bundle?, factory: PrefUserParams): CoreDialog {
			// initialize view
			val vContent = View.inflate(context, R.layout.pref_user_params_dialog, null)

			// initialize height number formatter
			val heightF = DecimalFormatter()
			heightF.setUnits(UnitsHelper.instance.getCurrent().heightUnits())
			heightF.setDecimals(2)

			// check views
			val sexGroup = RadioGroupSet().apply {
				add(vContent.findViewById<RadioButton>(R.id.radio_button_sex_male))
				add(vContent.findViewById<RadioButton>(R.id.radio_button_sex_female))
				select(factory.sex.ordinal)
			}
			val birthDatePanel = DatePanel(context, vContent, false).apply {
				setShowTime(false)
				setShowDate(true)
				setDate(factory.birthDate)
			}
			val etHeight = vContent.findViewById<EditText>(R.id.edit_text_height).apply {
				val height: Float = factory.height
				UnitsHelper.instance.bind(this, height, heightF, 0)
			}
			val etWeight = vContent.findViewById<EditText>(R.id.edit_text_weight).apply {
				val weight: Float = factory.weight
				UnitsHelper.instance.bind(this, weight, UnitsHelper.instance.weightFormat(), 0)
			}

			// build dialog
			return CoreDialog.Builder(requireContext(), true)
				.setTitle(R.string.pref_track_rec_user_params, R.drawable.ic_info)
				.setView(vContent, true)
				.setPositiveButton(R.string.set, object : CoreDialog.OnClickListener {
					// Both inputs are parsed and checked before any field is written, so a
					// rejected height or weight returns false and leaves the preference unchanged.
					override fun onClick(b: CoreDialog, v: View, which: Int): Boolean {
						// check input values - height
						val height: Double = UnitsHelper.instance.parse(etHeight, heightF) {
							// Heights are accepted only from 0.5 to 2.5 in the stored height
							// scale, so the default 1.72 passes.
							it >= 0.5 && it <= 2.5
						}
						if (!height.isValid()) {
							return false
						}

						// check input values - weight
						val weight: Double = UnitsHelper.instance.parse(etWeight, UnitsHelper.instance.weightFormat()) {
							// Only a lower bound applies to weight: 10000 in stored units passes,
							// while 9999 is rejected.
							it >= 10.0 * 1000.0
						}
						if (!weight.isValid()) {
							return false
						}

						// save all settings to Preference
						factory.sex = UserProfile.Sex.values()[sexGroup.getSelectedIndex()]
						factory.birthDate = birthDatePanel.getDate()
						factory.height = height.toFloat()
						factory.weight = weight.toFloat()

						// reset cache
						factory.cachedProfile = null

						// dismiss ourselves
						dismissSelf()
						return true
					}
				})
				.setNegativeButton(R.string.cancel, object : CoreDialog.OnClickListener {
					override fun onClick(b: CoreDialog, v: View, which: Int) = true
				})
				.create()
		}
	}

	companion object
}
