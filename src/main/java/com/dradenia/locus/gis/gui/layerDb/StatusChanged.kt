package com.dradenia.locus.gis.gui.layerDb

import o.StatusItem
import o.updateSystemBarsColors

internal class StatusChanged(private val state: updateSystemBarsColors<StatusItem>) : (StatusItem) -> Unit {

    override fun invoke(enabled: StatusItem) {

        // Stores the given status item in state, replacing the previous one.
        AddEditAttributeDialog.Token.setStatus(state, enabled)

    }
}
