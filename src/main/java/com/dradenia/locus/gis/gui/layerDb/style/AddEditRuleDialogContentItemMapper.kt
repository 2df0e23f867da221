package com.dradenia.locus.gis.gui.layerDb.style

import o.isRedirect
import o.readVariable

/**
 * Converts a value to a list item with its label.
 */
internal object AddEditRuleDialogContentItemMapper : Function1<o.Object.IconCompatParcelizer, isRedirect> {

    /**
     * Only the label is filled; the other arguments stay null or false.
     */
    override fun invoke(value: o.Object.IconCompatParcelizer): isRedirect {
        val label = readVariable.`MediaBrowserCompat$SearchResultReceiver`(value.IconCompatParcelizer())
        return isRedirect(null, label, false, 5, null)
    }
}
