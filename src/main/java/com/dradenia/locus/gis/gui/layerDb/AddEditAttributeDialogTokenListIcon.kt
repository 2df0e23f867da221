/*
 * Draws a StateIcon whose state comes from the shared boolean MutableState, read through
 * Token.isListExpanded each time the content is composed. The icon therefore follows the flag that
 * AddEditAttributeDialogTokenToggleList flips through the same accessors.
 */
package com.dradenia.locus.gis.gui.layerDb

import o.ContentScope
import o.Function3
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.MutableState
import o.StateIcon
import o.UiComposer
import o.UnitValue

/**
 * Shows an icon that reflects the stored boolean flag.
 */
internal class AddEditAttributeDialogTokenListIcon(
    @JvmField internal val state: MutableState<Boolean>
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {

    fun content(scope: ContentScope, composer: UiComposer, changed: Int) {
        // If the masked change flags equal 16 and the composer allows skipping, nothing is redrawn
        // and skipToGroupEnd keeps the composer's group structure balanced. Otherwise the flag is
        // read and the icon is drawn.
        if ((changed and 0x51) == 16 && composer.isSkipping()) {
            composer.skipToGroupEnd()
            return
        }
        StateIcon.show(AddEditAttributeDialog.Token.isListExpanded(state),
            null, null, false, null, null, composer, 48, 60)
    }

    /**
     * Unpacks the generic arguments, narrowing p3 from any Number to Int. The scope is passed on
     * but is not used by content.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        content(p1 as ContentScope, p2 as UiComposer, (p3 as Number).toInt())
        return Unit
    }
}
