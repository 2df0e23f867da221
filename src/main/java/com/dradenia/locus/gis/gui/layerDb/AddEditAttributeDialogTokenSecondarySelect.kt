/*
 * A selection callback that writes the chosen SecondaryMenu.Entry into the shared MutableState
 * through Token.setSecondaryEntry. AddEditAttributeDialogTokenSecondaryText reads that state
 * through getSecondaryEntry to show the label.
 */
package com.dradenia.locus.gis.gui.layerDb

import o.Function1
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.MutableState
import o.SecondaryMenu
import o.UnitValue

/**
 * Stores the chosen entry.
 */
internal class AddEditAttributeDialogTokenSecondarySelect(
    @JvmField internal val state: MutableState<SecondaryMenu.Entry>
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * A null or wrong-typed argument throws at the cast, before the state is changed.
     */
    override fun invoke(p1: Any?): Any? {
        select(p1 as SecondaryMenu.Entry)
        return Unit
    }

    fun select(entry: SecondaryMenu.Entry) {
        AddEditAttributeDialog.Token.setSecondaryEntry(state, entry)
    }
}
