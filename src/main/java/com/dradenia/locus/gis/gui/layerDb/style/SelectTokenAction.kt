/*
 * No-argument action that calls a method on the optional value when it is present, then selects
 * the Token at the stored index on the dialog's itemReceiver.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import o.aYG
import o.aZr
import o.setNormalizedMaxValue

internal class SelectTokenAction(
    private val value: setNormalizedMaxValue?,
    private val dialog: AddEditRuleDialog,
    private val index: Int
) : aZr(0), aYG<Unit> {

    override fun read(): Unit {
        value?.`MediaBrowserCompat$CustomActionResultReceiver`()
        // Throws when index is outside the range of Token.values().
        dialog.itemReceiver.select(AddEditRuleDialog.Token.values()[index])
        return Unit
    }
}
