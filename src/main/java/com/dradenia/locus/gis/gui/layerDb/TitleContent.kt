/*
 * Draws the icon of whichever item the shared selection state currently holds, looked up via
 * Token.getSelection.
 */
package com.dradenia.locus.gis.gui.layerDb

import androidx.compose.runtime.Composer

import androidx.compose.runtime.MutableState

import o.Icon
import o.IconSpec
import o.Selections.SelectionItem

internal class TitleContent(
    private val state: MutableState<SelectionItem>
) : (Composer?, Int) -> Unit {

    override fun invoke(code: Composer?, i: Int) {

        // Skipping needs both the masked bits to match and the composer to allow it; code is only
        // forced non-null on that check.
        if ((i and 0xb) == 2 && code!!.skipping) {

            code.skipToGroupEnd()

        } else {

            Icon(

                IconSpec.Resource(
                    AddEditAttributeDialog.Token.getSelection(
                        state
                    ).iconRes()
                ),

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
