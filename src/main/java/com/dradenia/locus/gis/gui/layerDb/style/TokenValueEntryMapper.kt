/*
 * Builds a choice entry labelled with the holder's value as text, or with the choose string
 * resource when the holder is null.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import shared.ChoiceEntry
import shared.Strings
import shared.ValueHolder

internal object TokenValueEntryMapper: (ValueHolder?) -> ChoiceEntry {

    override fun invoke(holder: ValueHolder?): ChoiceEntry {
        return ChoiceEntry(
            label = holder?.let { Strings.toText(it.value) }
                ?: Strings.getString(com.dradenia.locus.core.gis.R.string.choose)
        )
    }
}
