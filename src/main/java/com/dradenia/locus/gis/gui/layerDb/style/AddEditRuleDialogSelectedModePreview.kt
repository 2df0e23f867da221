/*
 * Draws a 40 dp canvas preview of the selected mode in the color passed in. The remembered draw
 * callback looks up the shared mode state on every draw rather than holding one mode.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import lib.StylePreview
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.Color
import lib.UiComposer

/**
 * Composable content drawing a 40 dp preview of the currently selected mode.
 */
internal class AddEditRuleDialogSelectedModePreview(
    private val mode: MutableState<StylePreview.Mode>,
    private val flags: Int
    ) : (StylePreview.Mode, Color, Composer, Int) -> Unit {
    
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        item: StylePreview.Mode,
        value: Color,
        composer: Composer, changed: Int
    ) {
        // Skips when the changed flags, under a different mask than the single-argument content
        // uses, report nothing new and the composer allows skipping.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val modifier = Modifier.size(40.dp)
        // remembered draw callback, keyed by mode state and value
        composer.startReplaceableGroup(511388516)
        // The key is the state holder, not its value. Switching modes keeps the remembered
        // callback; only a new holder or a new color rebuilds it.
        val modeChanged = composer.changed(mode)
        val valueChanged = composer.changed(value)
        var onDraw = composer.rememberedValue()
        if (modeChanged or valueChanged || onDraw === Composer.Empty) {
            onDraw = AddEditRuleDialogSelectedModeDraw(mode, value)
            composer.updateRememberedValue(onDraw)
        }
        composer.endReplaceableGroup()
        val draw = onDraw as (DrawScope) -> Unit
        UiComposer(composer).call { Canvas(modifier, draw) }
    }
}
