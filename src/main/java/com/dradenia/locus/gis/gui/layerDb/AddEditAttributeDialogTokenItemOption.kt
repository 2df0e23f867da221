package com.dradenia.locus.gis.gui.layerDb

import o.Function1
import kotlin.jvm.internal.Lambda
import o.MenuOption
import o.NamedItem

/**
 * Creates a menu option without custom content for the given item.
 */
internal class AddEditAttributeDialogTokenItemOption : Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return create(p1 as NamedItem)
    }

    fun create(item: NamedItem): MenuOption {
        // Passes null content, unlike the entry options, which also supply a drawn label.
        return MenuOption(null, item.name())
    }

    companion object {
        @JvmField
        val INSTANCE = AddEditAttributeDialogTokenItemOption()
    }
}
