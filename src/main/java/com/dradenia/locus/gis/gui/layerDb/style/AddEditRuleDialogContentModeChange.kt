package com.dradenia.locus.gis.gui.layerDb.style

import o.setMin
import o.updateSystemBarsColors

/**
 * Callback storing the selected mode in [colors].
 */
internal class AddEditRuleDialogContentModeChange(
        private val colors: updateSystemBarsColors<setMin.read>
) : Function1<setMin.read, Unit> {

    /**
     * Goes through Content.updateMode, so mode changes follow its rules.
     */
    override fun invoke(value: setMin.read) {
        AddEditRuleDialog.Content.updateMode(colors, value)
    }
}
