package com.dradenia.locus.settings.dialogs.soundVibrateNotify

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.app.Activity
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.AnimationUtils
import o.ContentBuilder
import common.CustomDialog as CoreDialog
import common.DistanceEditText
import common.NotifyHelper
import o.NotificationCollector as NotifyPref
import o.NumberParser
import common.SwitchWrapper
import common.UnitsHelper
import o.ResourceUtils
import common.activityProvider
import common.setLeftIcon

/**
 * Base dialog for notify preferences. A switch toggles the enabled state, NotifyHelper edits the
 * shared notify settings, and subclasses add an optional content view and their own validation.
 */
abstract class ASoundVibrateNotifyDialog<T : NotifyPref> : PrefDialogUi<T>() {

	// dialog values
	private var enabled: Boolean = false

	// views
	private lateinit var llContent: LinearLayout
	private lateinit var panelToggle: SwitchWrapper

	// helpers
	var notifyHelper: NotifyHelper? = null
		private set

	override fun createContent(b: Bundle?, factory: T): CoreDialog {
		// initialize values
		enabled = factory.enabled
		// context!! throws if the dialog is built while not attached.
		val build = ContentBuilder(context!!)
			.inflate(R.layout.pref_notify_base_view).apply {
				// llContent and panelToggle are lateinit and must be assigned here, before
				// applyEnabled reads them below.
				llContent = layout as LinearLayout

				// initialize switch panel
				panelToggle = SwitchWrapper(llContent)
				panelToggle.init()
				// The initial state is set before the listener is attached. The first applyEnabled
				// call is made explicitly after the builder block.
				panelToggle.setChecked(enabled)
				panelToggle.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, isChecked ->
					applyEnabled(isChecked)
				})

				// init helper
				notifyHelper = NotifyHelper(
					activityProvider() as Activity,
					this@ASoundVibrateNotifyDialog, llContent,
					getHelperConfig(), factory.soundSettings)
					.apply { init() }

				// inflate content view
				val v = createContentView(LayoutInflater.from(context), llContent, factory)
				// A subclass returns null when it has no extra fields, and then nothing is added.
				if (v != null) {
					llContent.addView(v, NotifyHelper.defaultParams)
				}

			}

		// invalidate view
		applyEnabled(enabled)

		// build dialog
		return CoreDialog.Builder(requireContext(), true)
			.setTitle(getTitle())
			.setIcon(getIconRes())
			.setView(build.rootView, true)
			.setPositiveButton(ResourceUtils.getS(R.string.set), object : CoreDialog.OnClickListener {
				override fun onClick(b: CoreDialog, v: View, which: Int): Boolean {
					// Returning false keeps the dialog open when validation fails.
					if (saveIfValid(factory)) {
						dismissSelf()
						this@ASoundVibrateNotifyDialog.close()
						return true
					}
					return false
				}
			})
			.create()
	}

	override fun onDestroy() {
		super.onDestroy()
		// The helper is released only after super.onDestroy, and it is skipped if it was never
		// created.
		notifyHelper?.release()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Only results carrying the helper's request code go to the helper; every other result
		// falls through to super.
		if (requestCode == getHelperConfig().requestCode()) {
			notifyHelper?.handleResult(resultCode, data)
		} else {
			super.onActivityResult(requestCode, resultCode, data)
		}
	}

	// ABSTRACT METHODS

	/**
	 * Create content view and put proper values to it.
	 * @param inflater view inflater
	 * @param llContent layout where content is inserted
	 * @param pref reference's to used NotifyPref for dialog
	 * @return content view
	 */
	protected abstract fun createContentView(inflater: LayoutInflater, llContent: LinearLayout, pref: T): View?

	/**
	 * Get configuration used for NotifyHelper initialization.
	 */
	protected abstract fun getHelperConfig(): NotifyHelper.Config

	/**
	 * Verify if inserted values are valid and can be used in Preference.
	 * @param pref reference's to used NotifyPref for dialog
	 * @return 'true' for valid values, 'false' otherwise
	 */
	protected abstract fun checkPref(pref: T): Boolean

	/**
	 * Get title of dialog that describes type of dialog.
	 * @return [CharSequence] description of opened dialog
	 */
	protected abstract fun getTitle(): CharSequence

	/**
	 * Getter for dialog's icon.
	 * @return [Int] resource id for dialog's icon
	 */
	protected abstract fun getIconRes() : Int

	// SUPPORT METHODS

	/**
	 * Method to set actual activation state.
	 * @param enabled 'true' to enable view, 'false' otherwise.
	 */
	private fun applyEnabled(enabled: Boolean){
		// The qualified name is needed because the parameter shadows the field.
		this@ASoundVibrateNotifyDialog.enabled = enabled
		AnimationUtils.animateVisibility(llContent, enabled)
		panelToggle.update(true)
		// The null check covers a call made before the helper has been created.
		if (notifyHelper != null) {
			notifyHelper!!.setEnabled(enabled)
		}
	}

	/**
	 * Verify if current values in dialog are valid and if so, save them.
	 * @param pref reference's to used NotifyPref for dialog
	 * @return 'true' if all data are valid, 'false' otherwise
	 */
	private fun saveIfValid(pref: T): Boolean {
		// This short-circuits. checkPref runs only when the helper is valid, and the helper save
		// and enabled flag are written only when both checks pass. checkPref itself may already
		// write to pref, as the GNSS-lost dialog does.
		return (notifyHelper!!.isValid() &&
				checkPref(pref) &&
				run {
					notifyHelper!!.save()
					pref.enabled = enabled
					true
				})
	}

	// INTERNAL BINDINGS

	/**
	 * Bind distance edit text field.
	 * @param view view where field should be.
	 * @param value distance value in meters
	 * @return [DistanceEditText] with content set up
	 */
	fun bindDistanceField(view: View, value: Float): DistanceEditText {
		return view.findViewById<DistanceEditText>(R.id.edit_text_distance).apply {
			UnitsHelper.instance.bind(editText, value, UnitsHelper.instance.distanceFormat(), -1)
		}
	}

	/**
	 * Prepare repeat notify view content (checkbox + edit text) and set up defaults.
	 * @param view view where field should be.
	 * @param value repeat in seconds
	 * @return [Array] contain two values. First is checkbox, second edit text.
	 */
	fun bindRepeatViews(view: View, value: Int): Array<View> {
		// prepare checkbox - pre-check if 'value'
		val chbRepeatNotify = view.findViewById<CheckBox>(R.id.checkbox_repeat_notify).apply {
			// A value of 0 or less means no repeat, so the checkbox stays unchecked and the field
			// stays empty.
			isChecked = value > 0
		}

		// prepare edit text view
		val etRepeatNotify = view.findViewById<EditText>(R.id.edit_text_repeat_notify).apply {
			this.setLeftIcon(R.drawable.ic_label_second)
			if (value > 0) {
				this.setText(value.toString())
			}
		}

		return arrayOf(chbRepeatNotify, etRepeatNotify)
	}

	/**
	 * Extract repeat seconds from checkbox and edit text.
	 * @param views previously inserted checkbox and edit text
	 * @return repeat seconds or 0 if check box is not checked
	 */
	fun readRepeatSeconds(views: Array<View>?) : Int {
		// A null or malformed array yields 0, meaning no repeat.
		return if (views != null && views.size == 2) {
			val chbRepeatNotify = views[0] as CheckBox
			// The parsed text is used only when the checkbox is checked; otherwise the result is 0
			// whatever was typed.
			val value = NumberParser.parseInt((views[1] as EditText).text.toString())
			if (chbRepeatNotify.isChecked) value else 0
		} else 0
	}
}
