package com.dradenia.android.library.core.settings.custom

import android.content.Context
import androidx.preference.PreferenceCategory
import com.dradenia.android.library.core.R

/**
 * Extension for [PreferenceCategory].
 * This preference category is an empty item, only for improving readability of a list.
 *
 * @param context
 *        current context
 */
class PreferenceCategoryEmptyEx(
        context: Context) : PreferenceCategory(context) {

    /**
     * A spacer only: it uses an empty layout and cannot be selected.
     */
    init {
        layoutResource = R.layout.styled_pref_cat_empty
        isSelectable = false
    }
}
