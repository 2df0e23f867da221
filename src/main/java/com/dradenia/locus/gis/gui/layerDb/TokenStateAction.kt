/*
 * Action callback that ignores its event and calls items.perform with the token and integer given
 * at construction.
 */
package com.dradenia.locus.gis.gui.layerDb

import o.ActionEvent
import o.ItemSaver

internal class TokenStateAction(
    private val items: ItemSaver, private val token: AddEditAttributeDialog.Token, private val i: Int
) : (ActionEvent) -> Unit {

    override fun invoke(state: ActionEvent) {

        items.perform(token, i)

    }
}
