/*
 * A shared, stateless one-argument function that maps a NamedItem to its name, so one reusable
 * INSTANCE can supply an item's text to callers.
 */
package com.dradenia.locus.gis.gui.layerDb

import o.Function1
import kotlin.jvm.internal.Lambda
import o.NamedItem

/**
 * Returns the name of the given item.
 */
internal class AddEditAttributeDialogTokenItemName : Lambda<Any?>(1), Function1<Any?, Any?> {

    fun nameOf(item: NamedItem): CharSequence {
        return item.name()
    }

    /**
     * The cast runs first, so a null or non-NamedItem argument throws instead of producing a name.
     */
    override fun invoke(p1: Any?): Any? {
        return nameOf(p1 as NamedItem)
    }

    companion object {
        @JvmField
        val INSTANCE = AddEditAttributeDialogTokenItemName()
    }
}
