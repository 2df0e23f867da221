/*
 * Opens a color picker preset to the Int in colors and stores the color the user picks back into
 * that same state.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState

import android.content.Context
import o.ColorPickerDialog
import o.setOnColorSelectedListener

/**
 * Callback for color picker button.
 */
class AddEditRuleDialogContentColorPick internal constructor(
        private val context: Context,
        private val colors: MutableState<Int>
) : Function0<Unit> {

    override fun invoke() {
        val picker = ColorPickerDialog(context, colors.value)
        // set listener for callback
        picker.setOnColorSelectedListener {
            // The state changes only in this listener; the dialog itself is given just the
            // starting value.
            colors.value = it
        }
        picker.show()
    }
}
