/*
 * A selection callback that stores the chosen String in the shared MutableState through
 * Token.setText, so readers of that state see the new text.
 */
package com.dradenia.locus.gis.gui.layerDb

import kotlin.Function1
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.MutableState
import o.UnitValue

/**
 * Stores the chosen text.
 */
internal class AddEditAttributeDialogTokenTextSelect(
    @JvmField internal val state: MutableState<String>
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    fun select(text: String) {
        AddEditAttributeDialog.Token.setText(state, text)
    }

    /**
     * A null or non-String argument throws at the cast, which leaves the stored text unchanged.
     */
    override fun invoke(text: Any?): Any? {
        select(text as String)
        return Unit
    }
}
