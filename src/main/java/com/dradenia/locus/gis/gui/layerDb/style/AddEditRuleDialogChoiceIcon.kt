/*
 * Composable content that draws one fixed choice's icon from its resource id. The choice item
 * mapper creates one of these for each choice.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import o.ChoiceList
import o.IconView
import o.ImageSource

/**
 * Composable content showing the icon of a single choice.
 */
internal class AddEditRuleDialogChoiceIcon(
    private val choice: ChoiceList.Choice
    ) : (Composer, Int) -> Unit {
    
    override fun invoke(composer: Composer, changed: Int) {
        // When the changed flags report no change and the composer allows skipping, this skips and
        // keeps the earlier output.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        IconView.show(
            ImageSource.Resource(choice.icon),
            null, null, null,
            composer, ImageSource.Resource.stability, 14
        )
    }
}
