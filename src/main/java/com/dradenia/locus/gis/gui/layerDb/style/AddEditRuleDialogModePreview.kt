/*
 * Draws a 40 dp canvas preview of one fixed mode in one color. The draw callback is remembered in
 * the composer so it survives recompositions.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import lib.StylePreview
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.Color
import lib.UiComposer

/**
 * Composable content drawing a 40 dp preview of a single mode.
 */
internal class AddEditRuleDialogModePreview(
    private val mode: StylePreview.Mode,
    private val value: Color
    ) : (Composer, Int) -> Unit {
    
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val modifier = Modifier.size(40.dp)
        // remembered draw callback, keyed by mode and value
        composer.startReplaceableGroup(511388516)
        // Both checks always run, because the non-short-circuit or below does not stop after the
        // first one. That way the composer stores both current values for the next comparison.
        val modeChanged = composer.changed(mode)
        val valueChanged = composer.changed(value)
        var onDraw = composer.rememberedValue()
        // Rebuilds the callback when the mode or color changed, or on first composition when
        // nothing is remembered yet.
        if (modeChanged or valueChanged || onDraw === Composer.Empty) {
            onDraw = AddEditRuleDialogModeDraw(mode, value)
            composer.updateRememberedValue(onDraw)
        }
        composer.endReplaceableGroup()
        val draw = onDraw as (DrawScope) -> Unit
        UiComposer(composer).call { Canvas(modifier, draw) }
    }
}
