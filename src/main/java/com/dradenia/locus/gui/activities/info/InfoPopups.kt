package com.dradenia.locus.gui.activities.info

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import o.SpinnerItem

/** Sets the action of the popup's items that have none of their own (its filter). */
fun PopupMenuEx.setFilter(action: (SpinnerItem) -> Boolean) {
    filter = action
}
