/*
 * Text setting for the guidance text size, stored as a string under KEY_S_GUIDING_TEXT_SIZE with a
 * default of "14".
 */
package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

/**
 * Preference for setting guiding text size.
 */
internal class TextSizePreference(
	categoryTitles: Int,
	categorySummary: Int
) : EditTextPrefBase(categoryTitles, categorySummary, "KEY_S_GUIDING_TEXT_SIZE", "14") {

	/**
	 * Input is limited to the pixels mode of EditTextPreference.
	 */
	override fun onPrepare(pref: EditTextPreference) {
		pref.setInputType(EditTextPreference.InputMode.PIXELS)
	}
}
