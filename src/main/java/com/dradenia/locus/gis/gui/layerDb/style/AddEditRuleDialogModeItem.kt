/*
 * Turns a preview mode into a labeled list entry titled with the mode's label. Its content draws
 * that mode's preview in the color held by this mapper.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import o.LabeledItem
import lib.StylePreview
import androidx.compose.ui.graphics.Color

/**
 * Maps a mode to a labeled item with the mode's preview as content.
 */
internal class AddEditRuleDialogModeItem(
    private val value: Color
    ) : (StylePreview.Mode) -> LabeledItem {
    
    override fun invoke(
        mode: StylePreview.Mode
    ): LabeledItem {
        // Each call wraps a new preview for the given mode, paired with the same stored color.
        @Suppress("UNCHECKED_CAST")
        val content = composableLambdaInstance(
            -935831000, true,
            AddEditRuleDialogModePreview(mode, value)
        ) as (Composer, Int) -> Any?
        val title = mode.label
        return LabeledItem(content, title)
    }
}
