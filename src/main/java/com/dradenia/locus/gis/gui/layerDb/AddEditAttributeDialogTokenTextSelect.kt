package com.dradenia.locus.gis.gui.layerDb

import o.Function1
import o.LambdaBase
import o.MutableValue
import o.UnitValue

/**
 * Stores the chosen text.
 */
internal class AddEditAttributeDialogTokenTextSelect(
    @JvmField internal val state: MutableValue<String>
) : LambdaBase<Any?>(1), Function1<Any?, Any?> {

    fun select(text: String) {
        // Stores the text as given, and an empty string is written like any other.
        AddEditAttributeDialog.Token.setText(state, text)
    }

    override fun invoke(p1: Any?): Any? {
        select(p1 as String)
        return UnitValue.INSTANCE
    }
}
