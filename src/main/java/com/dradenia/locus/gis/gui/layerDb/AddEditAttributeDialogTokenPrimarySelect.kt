package com.dradenia.locus.gis.gui.layerDb

import o.Function1
import o.LambdaBase
import o.MutableValue
import o.PrimaryMenu
import o.UnitValue

/**
 * Stores the chosen entry.
 */
internal class AddEditAttributeDialogTokenPrimarySelect(
    @JvmField internal val state: MutableValue<PrimaryMenu.Entry>
) : LambdaBase<Any?>(1), Function1<Any?, Any?> {

    fun select(entry: PrimaryMenu.Entry) {
        // Overwrites the stored primary entry without comparing, so choosing the current entry
        // writes it again.
        AddEditAttributeDialog.Token.setPrimaryEntry(state, entry)
    }

    override fun invoke(p1: Any?): Any? {
        select(p1 as PrimaryMenu.Entry)
        return UnitValue.INSTANCE
    }
}
