/*
 * Status callback that writes the newly picked status item into the shared state via
 * Token.setStatus.
 */
package com.dradenia.locus.gis.gui.layerDb

import androidx.compose.runtime.MutableState

import o.StatusItem

internal class StatusChanged(private val state: MutableState<StatusItem>) : (StatusItem) -> Unit {

    override fun invoke(enabled: StatusItem) {

        AddEditAttributeDialog.Token.setStatus(state, enabled)

    }
}
