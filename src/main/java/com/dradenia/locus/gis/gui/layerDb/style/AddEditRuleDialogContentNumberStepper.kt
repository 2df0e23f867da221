/*
 * Lays out a row holding two image buttons that step an integer kept as text in colors down or up
 * by one. The row node is set up through the composer first, and then each button gets a click
 * lambda that is cached in the composition. Each lambda parses the text only when it is clicked.
 * When parsing returns null, the value counts as 0.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import androidx.compose.runtime.MutableState

import o.FileEntity
import o.WebSettingsBoundaryInterface
import o.bsh
import o.component2
import o.component6
import o.getEnterpriseAuthenticationAppLinkPolicyEnabled
import o.getStableInsets
import o.getTags
import o.getTappableElementInsets
import o.getValidFrom
import o.setDrawerContent
import o.setMargin
import o.setMenuItemBgColor

/**
 * Row with buttons that decrease and increase the number stored in [colors].
 */
internal class AddEditRuleDialogContentNumberStepper(
        private val colors: MutableState<String>,
        private val index: Int
) : Function2<Composer, Int, Unit> {

    /**
     * The cached click lambdas come back from the composer untyped and are cast to Function0<Unit>
     * when passed to the buttons, hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        // nothing changed, skip drawing
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // This start call and the two later ones with numeric keys are closed, in reverse order,
        // by the three MediaDescriptionCompat calls at the end of invoke. Adding or removing one
        // without its partner would unbalance the composer's groups.
        composer.RemoteActionCompatParcelizer(693286680)
        val modifier: Modifier = Modifier
        val measurePolicy = getTappableElementInsets.`MediaBrowserCompat$CustomActionResultReceiver`(
                setMargin.read.RemoteActionCompatParcelizer(),
                getValidFrom.RemoteActionCompatParcelizer.RatingCompat(), composer, 0)
        composer.RemoteActionCompatParcelizer(-1323940314)
        val keyHash = component6.read(composer, 0)
        val localMap = composer.`PlaybackStateCompat$CustomAction`()
        val nodeFactory = FileEntity.write_4.write()
        val content = getTags.`MediaBrowserCompat$CustomActionResultReceiver`(modifier)
        if (composer.`MediaSessionCompat$ResultReceiverWrapper`() !is component2) {
            component6.IconCompatParcelizer()
        }
        composer.addOnPictureInPictureModeChangedListener()
        // Only this branch passes nodeFactory to the composer; the other branch goes on without
        // it.
        if (composer.PlaybackStateCompat()) {
            composer.RemoteActionCompatParcelizer(nodeFactory)
        } else {
            composer.addOnMultiWindowModeChangedListener()
        }
        val updater = setMenuItemBgColor.RemoteActionCompatParcelizer(composer)
        setMenuItemBgColor.RemoteActionCompatParcelizer(updater, measurePolicy,
                FileEntity.write_4.RemoteActionCompatParcelizer())
        setMenuItemBgColor.RemoteActionCompatParcelizer(updater, localMap,
                FileEntity.write_4.`MediaBrowserCompat$MediaItem`())
        val setKeyHash = FileEntity.write_4.read()
        // The key hash is written, and then passed on together with setKeyHash, only when the
        // first check holds or the stored value differs from keyHash. An unchanged hash skips both
        // calls.
        if (updater.PlaybackStateCompat() || updater.initViewTreeOwners() != keyHash) {
            updater.write(keyHash)
            updater.IconCompatParcelizer(keyHash, setKeyHash)
        }
        content(setDrawerContent.`MediaBrowserCompat$CustomActionResultReceiver`(setDrawerContent.IconCompatParcelizer(composer)),
                composer, 0)
        composer.RemoteActionCompatParcelizer(2058660585)
        val rowScope = getStableInsets.IconCompatParcelizer

        // decrease value
        val minusImage = getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver(
                com.dradenia.locus.core.gis.R.drawable.ic_minus_outline, null, null, 6, null)
        // Minus is enabled only when the parsed value minus one stays above zero. For example, "5"
        // gives 4, so it is enabled; "1" gives 0, so it is disabled; text that does not parse
        // counts as 0, gives -1, and is disabled.
        val minusEnabled = (bsh.RemoteActionCompatParcelizer(colors.IconCompatParcelizer()) ?: 0) - 1 > 0
        composer.RemoteActionCompatParcelizer(1157296644)
        val minusChanged = composer.RemoteActionCompatParcelizer(colors)
        // The lambda is rebuilt only when the change check on colors returns true or nothing is
        // stored yet. Because it reads colors at click time, a cached lambda still steps from the
        // current value: "5" becomes "4".
        var onMinus = composer.initViewTreeOwners()
        if (minusChanged || onMinus
                == Composer.Empty) {
            onMinus = {
                val value = bsh.RemoteActionCompatParcelizer(colors.IconCompatParcelizer()) ?: 0
                colors.write((value - 1).toString())
            }
            composer.write(onMinus)
        }
        composer.MediaDescriptionCompat()
        WebSettingsBoundaryInterface.IconCompatParcelizer(minusImage, minusEnabled, null, null,
                onMinus as Function0<Unit>, composer,
                getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver.RemoteActionCompatParcelizer, 12)

        // increase value
        val plusImage = getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver(
                com.dradenia.locus.core.gis.R.drawable.ic_plus_outline, null, null, 6, null)
        composer.RemoteActionCompatParcelizer(1157296644)
        val plusChanged = composer.RemoteActionCompatParcelizer(colors)
        // The plus lambda is cached the same way. "5" becomes "6", and text that does not parse
        // becomes "1".
        var onPlus = composer.initViewTreeOwners()
        if (plusChanged || onPlus
                == Composer.Empty) {
            onPlus = {
                val value = bsh.RemoteActionCompatParcelizer(colors.IconCompatParcelizer()) ?: 0
                colors.write((value + 1).toString())
            }
            composer.write(onPlus)
        }
        composer.MediaDescriptionCompat()
        // Plus is always enabled, so nothing here caps the value from above.
        WebSettingsBoundaryInterface.IconCompatParcelizer(plusImage, true, null, null,
                onPlus as Function0<Unit>, composer,
                getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver.RemoteActionCompatParcelizer, 14)
        composer.MediaDescriptionCompat()
        composer.`MediaBrowserCompat$SearchResultReceiver`()
        composer.MediaDescriptionCompat()
        composer.MediaDescriptionCompat()
    }
}
