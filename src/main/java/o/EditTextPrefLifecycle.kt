/*
 * Free-text setting stored under the key the caller passes, with an empty default; onPrepare
 * switches its editor to plain text input.
 */
package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

internal class EditTextPrefLifecycle(
	categoryTitles: Int,
	categorySummary: Int,
	key: String) : EditTextPrefBase(categoryTitles, categorySummary, key, "") {

	override fun onPrepare(pref: EditTextPreference) {
		pref.setInputType(EditTextPreference.InputMode.TEXT)
	}
}
