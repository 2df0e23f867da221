/*
 * A zero-argument callback that flips the shared boolean. It reads the flag with
 * Token.isListExpanded, the same accessor AddEditAttributeDialogTokenListIcon uses, and writes the
 * negation with setListExpanded. Each call inverts the flag once, for example from false to true.
 */
package com.dradenia.locus.gis.gui.layerDb

import kotlin.Function0
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.MutableState
import o.UnitValue

/**
 * Inverts the stored boolean flag.
 */
internal class AddEditAttributeDialogTokenToggleList(
    @JvmField internal val state: MutableState<Boolean>
) : Lambda<Any?>(0), Function0<Any?> {

    fun toggle() {
        val current = state
        AddEditAttributeDialog.Token.setListExpanded(current, !AddEditAttributeDialog.Token.isListExpanded(current))
    }

    override fun invoke(): Any? {
        toggle()
        return Unit
    }
}
