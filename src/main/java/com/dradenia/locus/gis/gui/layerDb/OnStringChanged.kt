/*
 * Text callback that stores each new string in the shared state through Token.setText.
 */
package com.dradenia.locus.gis.gui.layerDb

import androidx.compose.runtime.MutableState


internal class OnStringChanged(private val state: MutableState<String>) : (String) -> Unit {

    override fun invoke(text: String) {

        AddEditAttributeDialog.Token.setText(state, text)

    }
}
