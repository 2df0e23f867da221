/*
 * Draws the label of whichever SecondaryMenu.Entry the shared MutableState currently holds, read
 * through Token.getSecondaryEntry on each composition. An entry stored by
 * AddEditAttributeDialogTokenSecondarySelect therefore changes the text that is shown.
 */
package com.dradenia.locus.gis.gui.layerDb

import o.Function2
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.MutableState
import o.SecondaryMenu
import o.TextLabel
import o.UiText
import o.UiComposer
import o.UnitValue

/**
 * Shows the label of the currently selected entry.
 */
internal class AddEditAttributeDialogTokenSecondaryText(
    @JvmField internal val state: MutableState<SecondaryMenu.Entry>
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    fun content(composer: UiComposer, changed: Int) {
        // If the masked flags equal 2 and skipping is allowed, the previous output stays and
        // skipToGroupEnd closes the group. Otherwise the current entry is read and drawn.
        if ((changed and 0xb) == 2 && composer.isSkipping()) {
            composer.skipToGroupEnd()
            return
        }
        TextLabel.show(UiText.Plain(AddEditAttributeDialog.Token.getSecondaryEntry(state).label()),
            null, null, null, composer, UiText.Plain.STABILITY, 14)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        content(p1 as UiComposer, (p2 as Number).toInt())
        return Unit
    }
}
