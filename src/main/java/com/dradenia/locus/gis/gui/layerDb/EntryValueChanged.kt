/*
 * Callback that copies the value of a changed entry into a shared string state through
 * Token.setEntryValue.
 */
package com.dradenia.locus.gis.gui.layerDb

import androidx.compose.runtime.MutableState

import o.Entry

internal class EntryValueChanged(private val state: MutableState<String>) : (Entry) -> Unit {

    override fun invoke(listener: Entry) {

        AddEditAttributeDialog.Token.setEntryValue(state, listener.value)

    }
}
