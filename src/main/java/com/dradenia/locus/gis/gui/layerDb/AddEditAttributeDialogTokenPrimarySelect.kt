/*
 * A selection callback that writes the chosen PrimaryMenu.Entry into the shared MutableState
 * through Token.setPrimaryEntry. AddEditAttributeDialogTokenPrimaryText reads that state through
 * getPrimaryEntry to show the label.
 */
package com.dradenia.locus.gis.gui.layerDb

import o.Function1
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.MutableState
import o.PrimaryMenu
import o.UnitValue

/**
 * Stores the chosen entry.
 */
internal class AddEditAttributeDialogTokenPrimarySelect(
    @JvmField internal val state: MutableState<PrimaryMenu.Entry>
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    fun select(entry: PrimaryMenu.Entry) {
        AddEditAttributeDialog.Token.setPrimaryEntry(state, entry)
    }

    /**
     * A null or wrong-typed argument throws at the cast, before the state is changed.
     */
    override fun invoke(p1: Any?): Any? {
        select(p1 as PrimaryMenu.Entry)
        return Unit
    }
}
