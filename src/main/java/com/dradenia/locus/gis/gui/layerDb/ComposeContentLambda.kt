/*
 * Draws the icon resource of one fixed selection item, skipping the work when the composer allows
 * it.
 */
package com.dradenia.locus.gis.gui.layerDb

import androidx.compose.runtime.Composer

import o.Icon
import o.IconSpec
import o.Selections.SelectionItem

internal class ComposeContentLambda(private val item: SelectionItem) : (Composer?, Int) -> Unit {

    override fun invoke(code: Composer?, i: Int) {

        if ((i and 0xb) == 2 && code!!.skipping) {

            code.skipToGroupEnd()

        } else {

            // Only the resource comes from item; the remaining arguments are constants, so every
            // item is drawn the same way apart from its icon.
            Icon(

                IconSpec.Resource(item.iconRes()),

                null,

                null,

                null,

                code,

                IconSpec.Resource.Default,

                14
            )
        }
    }
}
