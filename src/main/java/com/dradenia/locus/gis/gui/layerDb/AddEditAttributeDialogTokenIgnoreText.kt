/*
 * A shared, stateless one-argument callback that takes a String, discards it and returns Unit, so
 * one INSTANCE can be reused wherever a no-op text handler is needed.
 */
package com.dradenia.locus.gis.gui.layerDb

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import o.UnitValue

/**
 * Accepts a text and does nothing with it.
 */
internal class AddEditAttributeDialogTokenIgnoreText : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * The cast runs first, so a null or non-String argument throws before the empty ignore body is
     * reached.
     */
    override fun invoke(text: Any?): Any? {
        ignore(text as String)
        return Unit
    }

    fun ignore(text: String) {
    }

    companion object {
        @JvmField
        val INSTANCE = AddEditAttributeDialogTokenIgnoreText()
    }
}
