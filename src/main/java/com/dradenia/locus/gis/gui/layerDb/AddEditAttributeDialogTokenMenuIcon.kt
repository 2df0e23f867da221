/*
 * Draws a StateIcon whose state comes from the shared boolean MutableState, read through
 * Token.isMenuExpanded each time the content is composed. The icon therefore follows the flag that
 * AddEditAttributeDialogTokenToggleMenu flips through the same accessors.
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
internal class AddEditAttributeDialogTokenMenuIcon(
    @JvmField internal val state: MutableState<Boolean>
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {

    /**
     * Unpacks the generic arguments, narrowing p3 from any Number to Int. The scope is passed on
     * but is not used by content.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        content(p1 as ContentScope, p2 as UiComposer, (p3 as Number).toInt())
        return Unit
    }

    fun content(scope: ContentScope, composer: UiComposer, changed: Int) {
        // If the masked change flags equal 16 and the composer allows skipping, nothing is redrawn
        // and skipToGroupEnd keeps the group structure balanced. Otherwise the flag is read and
        // the icon is drawn.
        if ((changed and 0x51) == 16 && composer.isSkipping()) {
            composer.skipToGroupEnd()
            return
        }
        StateIcon.show(AddEditAttributeDialog.Token.isMenuExpanded(state), null,
            null, false, null, null, composer, 48, 60)
    }
}
