/*
 * Draws the outlined circle drawable, tinted from the Int in colors. Because the color is looked
 * up inside the tint lambda each time it runs, a new color stored by the picker reaches this icon
 * through the shared state without the icon being rebuilt.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer

import androidx.compose.runtime.MutableState

import o.getDisabledActionModeMenuItems
import o.getEnterpriseAuthenticationAppLinkPolicyEnabled
import o.getExpiryMillisTrans
import o.getRefundedLoCoinMicros

/**
 * Outlined circle icon tinted by the color stored in [colors].
 */
internal class AddEditRuleDialogContentOutlineColorIcon(
        private val colors: MutableState<Int>
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // nothing changed, skip drawing
        if ((changed and 0xb) == 2 && composer.skipping) {
            // Ending the group here keeps the composer aligned with the output of the previous
            // pass when the skip condition holds.
            composer.skipToGroupEnd()
            return
        }
        getDisabledActionModeMenuItems.IconCompatParcelizer(
                getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver(com.dradenia.locus.core.R.drawable.ic_circle_outline,
                        { tintComposer: Composer, _: Int ->
                            tintComposer.RemoteActionCompatParcelizer(854651819)
                            // The state is read at tint time, not captured at construction, so the
                            // outline always follows the latest Int written to colors.
                            val color = getExpiryMillisTrans.RemoteActionCompatParcelizer(colors.IconCompatParcelizer())
                            tintComposer.MediaDescriptionCompat()
                            getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`(color)
                        }, null, 4, null),
                null, null, null, composer,
                getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver.RemoteActionCompatParcelizer, 14)
    }
}
