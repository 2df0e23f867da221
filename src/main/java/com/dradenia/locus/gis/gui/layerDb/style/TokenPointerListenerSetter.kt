/*
 * Stores each received pointer listener into the shared nullable state via
 * Token.setPointerListener; invoke only forwards to setPointerListener.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.MutableState
import shared.PointerListener

internal class TokenPointerListenerSetter(
    private val colors: MutableState<PointerListener?>
): (PointerListener) -> Unit {

    override fun invoke(p1: PointerListener) = setPointerListener(p1)

    fun setPointerListener(listener: PointerListener) {
        AddEditRuleDialog.Token.setPointerListener(colors, listener)
    }
}
