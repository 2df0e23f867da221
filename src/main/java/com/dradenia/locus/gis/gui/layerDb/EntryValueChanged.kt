package com.dradenia.locus.gis.gui.layerDb

import o.Entry
import o.updateSystemBarsColors

internal class EntryValueChanged(private val state: updateSystemBarsColors<String>) : (Entry) -> Unit {

    override fun invoke(listener: Entry) {

        // Only the entry's value is stored, not the entry itself.
        AddEditAttributeDialog.Token.setEntryValue(state, listener.value)

    }
}
