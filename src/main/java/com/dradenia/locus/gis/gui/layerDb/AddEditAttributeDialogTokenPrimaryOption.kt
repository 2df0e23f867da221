/*
 * Maps each PrimaryMenu.Entry to a MenuOption. Its title is the entry's title resolved to a
 * String, and its content is a wrapped AddEditAttributeDialogTokenPrimaryEntryText for that entry.
 * INSTANCE is stateless and shared, but every call builds a new content lambda.
 */
package com.dradenia.locus.gis.gui.layerDb

import o.Function1
import o.Function2
import kotlin.jvm.internal.Lambda
import o.ListPreferenceEx
import o.MenuOption
import o.PrimaryMenu
import o.StringResolver
import o.UiComposer

/**
 * Creates a menu option for the given entry.
 */
internal class AddEditAttributeDialogTokenPrimaryOption : Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return create(p1 as PrimaryMenu.Entry)
    }

    @Suppress("UNCHECKED_CAST")
    fun create(entry: PrimaryMenu.Entry): MenuOption {
        // The wrapped lambda is cast to Function2<UiComposer, Int, Any?> before it is handed to
        // MenuOption. The type arguments of that cast are not checked at runtime.
        val content = ListPreferenceEx.wrapLambda(-2079108540,
            true, AddEditAttributeDialogTokenPrimaryEntryText(entry)) as Function2<UiComposer, Int, Any?>
        val title: String = StringResolver.resolve(entry.title())
        return MenuOption(content, title)
    }

    companion object {
        @JvmField
        val INSTANCE = AddEditAttributeDialogTokenPrimaryOption()
    }
}
