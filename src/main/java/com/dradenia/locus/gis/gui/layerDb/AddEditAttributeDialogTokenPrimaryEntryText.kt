/*
 * Draws the label of one fixed PrimaryMenu.Entry as plain text. The entry is captured at
 * construction, so unlike AddEditAttributeDialogTokenPrimaryText the label does not follow a state
 * change. AddEditAttributeDialogTokenPrimaryOption builds one of these per entry as the option
 * content.
 */
package com.dradenia.locus.gis.gui.layerDb

import o.Function2
import kotlin.jvm.internal.Lambda
import o.PrimaryMenu
import o.TextLabel
import o.UiText
import o.UiComposer
import o.UnitValue

/**
 * Shows the label of the given entry.
 */
internal class AddEditAttributeDialogTokenPrimaryEntryText(
    @JvmField internal val entry: PrimaryMenu.Entry
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    fun content(composer: UiComposer, changed: Int) {
        // If the masked flags equal 2 and the composer allows skipping, drawing is skipped and
        // skipToGroupEnd closes the group.
        if ((changed and 0xb) == 2 && composer.isSkipping()) {
            composer.skipToGroupEnd()
            return
        }
        TextLabel.show(UiText.Plain(entry.label()),
            null, null, null, composer, UiText.Plain.STABILITY, 14)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        content(p1 as UiComposer, (p2 as Number).toInt())
        return Unit
    }
}
