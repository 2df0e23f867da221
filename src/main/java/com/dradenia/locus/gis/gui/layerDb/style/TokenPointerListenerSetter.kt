package com.dradenia.locus.gis.gui.layerDb.style

import shared.MutableValue
import shared.PointerListener

/**
 * Writes each listener it receives into colors.
 */
internal class TokenPointerListenerSetter(
    private val colors: MutableValue<PointerListener?>
): (PointerListener) -> Unit {

    override fun invoke(p1: PointerListener) = setPointerListener(p1)

    fun setPointerListener(listener: PointerListener) {
        AddEditRuleDialog.Token.setPointerListener(colors, listener)
    }
}
