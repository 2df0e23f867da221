/*
 * Shows a non-selectable category header; on each bind, the item view is cast to SubheaderView,
 * which receives the title and draws its line unless hideLine is set.
 */
package com.dradenia.android.library.core.settings.custom

import android.content.Context
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import com.dradenia.android.library.core.R
import o.SubheaderView

/**
 * Extension for Preference category.
 *
 * @param context current context
 */
class PreferenceCategoryEx(context: Context) : PreferenceCategory(context) {

    var hideLine: Boolean = false

    init {
        layoutResource = R.layout.styled_subheader_primary
        isSelectable = false
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The cast needs the root of styled_subheader_primary to be a SubheaderView; any other
        // root throws a ClassCastException.
        val item = holder.itemView as SubheaderView
        item.drawLine = !hideLine
        item.text = title
    }
}
