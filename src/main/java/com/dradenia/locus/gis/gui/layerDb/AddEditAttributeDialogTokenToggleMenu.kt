/*
 * A zero-argument callback that flips the shared boolean. It reads the flag with
 * Token.isMenuExpanded, the same accessor AddEditAttributeDialogTokenMenuIcon uses, and writes the
 * negation with setMenuExpanded. Each call inverts the flag once, for example from true to false.
 */
package com.dradenia.locus.gis.gui.layerDb

import kotlin.Function0
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.MutableState
import o.UnitValue

/**
 * Inverts the stored boolean flag.
 */
internal class AddEditAttributeDialogTokenToggleMenu(
    @JvmField internal val state: MutableState<Boolean>
) : Lambda<Any?>(0), Function0<Any?> {

    fun toggle() {
        val current = state
        AddEditAttributeDialog.Token.setMenuExpanded(current, !AddEditAttributeDialog.Token.isMenuExpanded(current))
    }

    override fun invoke(): Any? {
        toggle()
        return Unit
    }
}
