package com.dradenia.locus.gis.gui.layerDb.style

import o.aYG
import o.aZl

internal class DismissFunction(receiver: Any?) :
    aZl(0, receiver, AddEditRuleDialog::class.java, "dismiss", "dismiss()V", 0),
    aYG<Unit> {

    /**
     * Dismisses the dialog and returns the same constant on every call.
     */
    fun callDismiss() = (MediaMetadataCompat as AddEditRuleDialog).dismiss()

    override fun read(): Unit {
        callDismiss()
        return Unit
    }
}
