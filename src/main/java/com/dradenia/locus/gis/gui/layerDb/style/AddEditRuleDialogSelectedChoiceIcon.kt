/*
 * Draws the icon of whichever choice the shared dialog state holds at composition time, rather
 * than a fixed choice. The choice is read through the dialog's token.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import o.ChoiceList
import o.IconView
import o.ImageSource

/**
 * Composable content showing the icon of the currently selected choice.
 */
internal class AddEditRuleDialogSelectedChoiceIcon(
    private val state: MutableState<ChoiceList.Choice>
    ) : (Composer, Int) -> Unit {
    
    override fun invoke(composer: Composer, changed: Int) {
        // When the flags show nothing changed and the composer is skipping, the old icon is left
        // in place.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        IconView.show(
            ImageSource.Resource(AddEditRuleDialog.Token.stateOf(state).icon),
            null, null, null,
            composer, ImageSource.Resource.stability, 14
        )
    }
}
