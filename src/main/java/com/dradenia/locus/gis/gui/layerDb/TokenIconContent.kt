/*
 * Draws an add icon when the entry list is empty and an edit icon otherwise, reading the list from
 * the keyline state.
 */
package com.dradenia.locus.gis.gui.layerDb

import androidx.compose.runtime.Composer

import o.Entry
import o.Icon
import o.IconSpec
import o.setKeyline

internal class TokenIconContent(private val keyline: setKeyline<List<Entry>>) :
    (Composer?, Int) -> Unit {

    override fun invoke(code: Composer?, i: Int) {

        if ((i and 0xb) == 2 && code!!.skipping) {

            code.skipToGroupEnd()

        } else {

            // For example, getItems returning an empty list selects ic_add, and a list with one
            // entry selects ic_edit; the other icon arguments are constants.
            Icon(

                IconSpec.Resource(
                    if (AddEditAttributeDialog.Token.getItems(
                            keyline
                        ).isEmpty()
                    ) com.dradenia.locus.core.gis.R.drawable.ic_add else com.dradenia.locus.core.gis.R.drawable.ic_edit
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
