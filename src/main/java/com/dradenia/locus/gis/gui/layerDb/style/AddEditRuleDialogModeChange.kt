package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState
import lib.StylePreview

/**
 * Stores the picked mode into the dialog's mode state.
 */
internal class AddEditRuleDialogModeChange(
    private val mode: MutableState<StylePreview.Mode>
    ) : (StylePreview.Mode) -> Unit {
    
    override fun invoke(mode: StylePreview.Mode) {
        // `this.` is required because the parameter shadows the state property.
        this.mode.value = mode
    }
}
