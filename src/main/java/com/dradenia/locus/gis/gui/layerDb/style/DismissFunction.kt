/*
 * Exposes AddEditRuleDialog.dismiss as a no-argument function bound to one receiver; invoking it
 * dismisses that dialog and returns Unit.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DismissFunction(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, AddEditRuleDialog::class.java, "dismiss", "dismiss()V", 0),
    () -> Any? {

    /**
     * The cast throws ClassCastException if the bound receiver is not an AddEditRuleDialog.
     */
    fun callDismiss() = (boundReceiver as AddEditRuleDialog).dismiss()

    override fun invoke(): Any? {
        callDismiss()
        return Unit
    }
}
