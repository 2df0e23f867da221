package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier

import androidx.compose.runtime.MutableState

import android.content.Context
import androidx.fragment.app.FragmentManager
import o.AudioAttributesCompatParcelizer
import o.FileEntity
import o.LocationRequest
import o.ServiceEntity
import o.aWf
import o.aWz
import o.aYE
import o.aYG
import o.aYM
import o.aYS
import o.aYT
import o.aYZ
import o.aZn
import o.`access$getExportParams$p`
import o.component2
import o.component6
import o.consumeStableInsets
import o.getGdprLocusGISConfirmedAt
import o.getOffscreenPreRaster
import o.getProperty
import o.getRefundedLoCoinMicros
import o.getSafeBrowsingEnabled
import o.getStableInsets
import o.getSystemGestureInsets
import o.getSystemWindowInsets
import o.getTags
import o.getTappableElementInsets
import o.getValidFrom
import o.isActivityInOnResume
import o.isAlgorithmicDarkeningAllowed
import o.onCustomTaskDone
import o.setAlgorithmicDarkeningAllowed
import o.setDrawerContent
import o.setFitBars
import o.setHeight
import o.setInputExtras
import o.setKeyline
import o.setLineSpacing
import o.setMargin
import o.setMenuItemBgColor
import o.setOnConstraintsChanged
import o.setSafeBrowsingAllowlist

class AddEditRuleDialog : setLineSpacing() {

    companion object {

        fun newInstance(index: Int? = null): AddEditRuleDialog {
            val dialog = AddEditRuleDialog()
            dialog.`MediaSessionCompat$ResultReceiverWrapper`(LocationRequest.RemoteActionCompatParcelizer(
                    aWf.RemoteActionCompatParcelizer("index", index)
            ))
            return dialog
        }
    }

    enum class Token(private val titleRes: Int,
                     private val content: aYZ<Token, setOnConstraintsChanged, setHeight, setInputExtras,
                             AudioAttributesCompatParcelizer, FragmentManager, Composer, Int, Unit>) {
        ;

        private fun valueWithUnitsRow(index: Int,
                                      title: aYM<in Composer, in Int, Unit>,
                                      subtitle: MutableState<String>,
                                      isEnable: setKeyline<out isAlgorithmicDarkeningAllowed>,
                                      color: MutableState<o.Object.IconCompatParcelizer>,
                                      composer: Composer,
                                      changed: Int) {
            var changedInt = changed

            // adjust changed
            val composer1 = composer.`MediaBrowserCompat$CustomActionResultReceiver`(-158175460)
            // Each parameter owns three bits of changed, starting at bit 1. Bit 0 is kept for
            // forced re-runs. A slot that is already non-zero was filled by the caller, so the
            // composer is asked only about empty slots. The answer sets 0x4 when the composer
            // reports a difference and 0x2 when it does not.
            if ((changed and 0x0000000e) == 0) {
                changedInt = changedInt or if (composer1.read(index)) 0x00000004 else 0x00000002
            }
            // Slot for title: bits 4 to 6, where 0x20 means the composer reported a difference and
            // 0x10 means it did not.
            if ((changed and 0x00000070) == 0) {
                changedInt = changedInt or if (composer1.read(title)) 0x00000020 else 0x00000010
            }
            // Slot for subtitle: bits 7 to 9, where 0x100 means the composer reported a difference
            // and 0x80 means it did not.
            if ((changed and 0x00000380) == 0) {
                changedInt = changedInt or if (composer1.RemoteActionCompatParcelizer(subtitle))
                    0x00000100
                else
                    0x00000080
            }
            // Slot for isEnable: bits 10 to 12, where 0x800 means the composer reported a
            // difference and 0x400 means it did not.
            if ((changed and 0x00001C00) == 0) {
                changedInt = changedInt or if (composer1.RemoteActionCompatParcelizer(isEnable))
                    0x00000800
                else
                    0x00000400
            }
            // Slot for color: bits 13 to 15, where 0x4000 means the composer reported a difference
            // and 0x2000 means it did not.
            if ((changed and 0x0000E000) == 0) {
                changedInt = changedInt or if (composer1.RemoteActionCompatParcelizer(color))
                    0x00004000
                else
                    0x00002000
            }
            // 0xB6DB keeps bit 0 plus the low and high bit of each of the five slots. 0x2492 is
            // the value when all five slots hold only the "no difference" bit (0x2, 0x10, 0x80,
            // 0x400, 0x2000) and bit 0 is clear. Only then, and only if the composer agrees, is
            // the body skipped. Any forced re-run with bit 0 set always runs the body.
            if ((changedInt and 0x0000B6DB) == 0x00002492
                    && composer1.skipping) {
                composer1.skipToGroupEnd()
            } else {

                // normal behavior
                composer1.RemoteActionCompatParcelizer(693286680)
                val itemList: Modifier = Modifier
                val humanList: ServiceEntity = getTappableElementInsets.`MediaBrowserCompat$CustomActionResultReceiver`(
                        setMargin.read.RemoteActionCompatParcelizer(),
                        getValidFrom.RemoteActionCompatParcelizer.RatingCompat(), composer1, 0)
                composer1.RemoteActionCompatParcelizer(-1323940314)
                val vm = component6.read(composer1, 0)
                val vmView: getGdprLocusGISConfirmedAt = composer1.`PlaybackStateCompat$CustomAction`()
                val rfc: aYG<FileEntity> = FileEntity.write_4.write()
                val customClickListener: aYS<setDrawerContent<FileEntity>, Composer, Int, Unit> = getTags
                        .`MediaBrowserCompat$CustomActionResultReceiver`(itemList)

                if (composer1.`MediaSessionCompat$ResultReceiverWrapper`() !is component2) {
                    component6.IconCompatParcelizer()
                }
                composer1.addOnPictureInPictureModeChangedListener()
                if (composer1.PlaybackStateCompat()) {
                    composer1.RemoteActionCompatParcelizer(rfc)
                } else {
                    composer1.addOnMultiWindowModeChangedListener()
                }
                val imposurableImpl = setMenuItemBgColor.RemoteActionCompatParcelizer(composer1)
                setMenuItemBgColor.RemoteActionCompatParcelizer(imposurableImpl, humanList,
                        FileEntity.write_4.RemoteActionCompatParcelizer())
                setMenuItemBgColor.RemoteActionCompatParcelizer(imposurableImpl, vmView,
                        FileEntity.write_4.`MediaBrowserCompat$MediaItem`())

                val setCompose = FileEntity.write_4.read()
                // The value is written and setCompose applied only when the flag is set or the
                // stored value differs from vm. An unchanged vm is not pushed again.
                if (imposurableImpl.PlaybackStateCompat()
                        || !aZn.RemoteActionCompatParcelizer(imposurableImpl
                                .initViewTreeOwners(), vm)) {
                    imposurableImpl.write(vm)
                    imposurableImpl.IconCompatParcelizer(vm, setCompose)
                }
                customClickListener.RemoteActionCompatParcelizer(
                        setDrawerContent.`MediaBrowserCompat$CustomActionResultReceiver`(
                                setDrawerContent.IconCompatParcelizer(composer1)),
                        composer1, 0)
                composer1.RemoteActionCompatParcelizer(2058660585)

                val padding24: getSystemGestureInsets = getStableInsets.IconCompatParcelizer
                val isSecondary = isAlgorithmicDarkeningAllowed.IconCompatParcelizer(index)
                val label = subtitle.IconCompatParcelizer()

                composer1.RemoteActionCompatParcelizer(1157296644)
                // The label callback is rebuilt only when subtitle changed or the slot still holds
                // the marker value. Otherwise the stored instance is reused, so the row receives
                // the same callback object as before.
                val isSecondaryChanged = composer1.RemoteActionCompatParcelizer(subtitle)
                var r1Value = composer1.initViewTreeOwners()
                if (isSecondaryChanged || r1Value == Composer.Empty) {
                    r1Value = `AddEditRuleDialog$Token$IntentSenderRequest`(subtitle)
                    composer1.write(r1Value)
                }
                composer1.MediaDescriptionCompat()

                // In the flags argument, (changedInt shl 15) and 0x380000 moves the title slot
                // from bits 4-6 to bits 19-21. That is the slot of the seventh argument, where
                // title is passed. For example, 0x10 becomes 0x80000, so the row sees title as
                // unchanged.
                setAlgorithmicDarkeningAllowed.IconCompatParcelizer(
                        isSecondary,
                        label,
                        r1Value as aYE<String, Unit>,
                        false,
                        false,
                        null,
                        title,
                        composableLambda(composer1, 1063916219, true,
                                `AddEditRuleDialog$Token$R$anim`(subtitle, changedInt)) as aYM<Composer, Int, Unit>,
                        null,
                        isEnable.IconCompatParcelizer(),
                        getSafeBrowsingEnabled.write(getSafeBrowsingEnabled.CustomActionResultReceiver.POSITIVE,
                                0, null, 6, null),
                        null,
                        false,
                        false,
                        false,
                        getSystemWindowInsets.write(padding24, Modifier,
                                2.0f, false, 2, null),
                        null,
                        null,
                        composer1,
                        ((changedInt shl 15) and 0x00380000) or
                                (isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver` or 0x00C00000) or
                                (isAlgorithmicDarkeningAllowed.write shl 27),
                        getSafeBrowsingEnabled.write.write,
                        227640)

                // The units selector always offers every constant of the enum, in declaration
                // order.
                val items = aWz.`MediaSessionCompat$ResultReceiverWrapper`(o.Object.IconCompatParcelizer.values())
                val dividerColorChanged = color.IconCompatParcelizer()
                composer1.RemoteActionCompatParcelizer(1157296644)
                // The selection callback is cached against color in the same way as the label
                // callback is cached against subtitle.
                val dividerColorChanged1 = composer1.RemoteActionCompatParcelizer(color)
                var r2Value = composer1.initViewTreeOwners()
                if (dividerColorChanged1 || r2Value == Composer.Empty) {
                    r2Value = `AddEditRuleDialog$Token$R$dimen`(color)
                    composer1.write(r2Value)
                }
                composer1.MediaDescriptionCompat()
                getOffscreenPreRaster.RemoteActionCompatParcelizer(items,
                        dividerColorChanged,
                        r2Value as aYE<o.Object.IconCompatParcelizer, Unit>,
                        `AddEditRuleDialog$Token$R$drawable`.`MediaBrowserCompat$CustomActionResultReceiver`,
                        false,
                        null,
                        isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.R.string.units),
                        null,
                        false,
                        false,
                        consumeStableInsets.read(getSystemWindowInsets.write(padding24,
                                Modifier, 1.0f, false, 2, null),
                                0.0f, 0.0f, setFitBars.IconCompatParcelizer(16.0f), 0.0f, 11, null),
                        composer1,
                        (isAlgorithmicDarkeningAllowed.IconCompatParcelizer
                                .`MediaBrowserCompat$CustomActionResultReceiver` shl 18)
                                or 0x06000C08,
                        0,
                        688)
                // These group ends pair with the groups opened before the layout call. Dropping or
                // reordering one would unbalance the composer.
                composer1.MediaDescriptionCompat()
                composer1.`MediaBrowserCompat$SearchResultReceiver`()
                composer1.MediaDescriptionCompat()
                composer1.MediaDescriptionCompat()
            }

            // end restart group
            val it: onCustomTaskDone? = composer1.`MediaSessionCompat$QueueItem`()
            // When the composer returns a scope, it gets a lambda that calls this row again with
            // the same arguments. The lambda adds bit 0 to the original changed, which forces the
            // body to run. When the composer returns null, nothing is registered.
            it?.read(aYM<Composer, Int, Unit> { content1, _ ->
                valueWithUnitsRow(index, title, subtitle, isEnable, color, content1,
                        isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 0x00000001))
                Unit
            })
        }

        private fun colorRow(trackingIndex: Int,
                             title: aYM<in Composer, in Int, Unit>,
                             subtitle: MutableState<Int>,
                             composer: Composer,
                             changed: Int) {
            var changedInt = changed

            // adjust changed
            val composer1 = composer.`MediaBrowserCompat$CustomActionResultReceiver`(659523210)
            // The slots follow the same layout as the value row, covering only trackingIndex,
            // title and subtitle.
            if ((changed and 0x0000000e) == 0) {
                changedInt = changedInt or if (composer1.read(trackingIndex)) 0x00000004 else 0x00000002
            }
            if ((changed and 0x00000070) == 0) {
                changedInt = changedInt or if (composer1.read(title)) 0x00000020 else 0x00000010
            }
            if ((changed and 0x00000380) == 0) {
                changedInt = changedInt or if (composer1.RemoteActionCompatParcelizer(subtitle))
                    0x00000100
                else
                    0x00000080
            }
            // 0x2DB and 0x92 make the same skip test as the value row, limited to three slots and
            // bit 0.
            if ((changedInt and 0x000002DB) == 0x00000092
                    && composer1.skipping) {
                composer1.skipToGroupEnd()
            } else {

                // normal behavior
                val ctx = composer1.write(`access$getExportParams$p`.read()) as Context
                // The subtitle value is converted with toInt before formatting. The Context read
                // above is passed into the click handler so it can act on subtitle.
                setAlgorithmicDarkeningAllowed.IconCompatParcelizer(
                        isAlgorithmicDarkeningAllowed.IconCompatParcelizer(trackingIndex),
                        getProperty.IconCompatParcelizer_3
                                .IconCompatParcelizer(subtitle.IconCompatParcelizer().toInt(), true),
                        `AddEditRuleDialog$Token$MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`.`MediaBrowserCompat$CustomActionResultReceiver`,
                        false, false, null, title, null, null, null, null, null, false, false, false,
                        null, null,
                        `AddEditRuleDialog$Token$RatingCompat`(ctx, subtitle),
                        composer1,
                        isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver` or
                                0x00000180 or ((changedInt shl 15) and 0x00380000),
                        0, 131000)
            }

            // end restart group
            val it: onCustomTaskDone? = composer1.`MediaSessionCompat$QueueItem`()
            // A re-run forces the body by adding bit 0 and reuses the original arguments.
            it?.read(aYM<Composer, Int, Unit> { content1, _ ->
                colorRow(trackingIndex, title, subtitle, content1,
                        isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 0x00000001))
                Unit
            })
        }

        private fun selectorRow(com: Int,
                                icon: MutableState<o.Object.write>,
                                itemContent: aYT<in o.Object.write, in getRefundedLoCoinMicros, in Composer, in Int, Unit>,
                                composer: Composer, changed: Int, changedAnd: Int) {

            // adjust flags
            val composer1 = composer.`MediaBrowserCompat$CustomActionResultReceiver`(140017117)
            // Each bit of changedAnd marks one argument: 0x1 for com, 0x2 for icon, 0x4 for
            // itemContent. A marked slot is filled with 0x6, 0x30 or 0x180 without asking the
            // composer. Under the skip mask these read the same as "no difference" (0x6 and 0xA
            // gives 0x2).
            val com1 = if ((changedAnd and 0x0001) != 0) {
                changed or 0x0006
            } else if ((changed and 0x000e) == 0) {
                changed or if (composer1.read(com)) 0x0004 else 0x0002
            } else {
                changed
            }
            // The icon check tests the caller's changed and not com1, because only the caller
            // decides whether this slot was already filled.
            val changed1 = if ((changedAnd and 0x0002) != 0) {
                com1 or 0x0030
            } else if ((changed and 0x70) == 0) {
                com1 or if (composer1.RemoteActionCompatParcelizer(icon)) 0x0020 else 0x0010
            } else {
                com1
            }
            var customClickListener = itemContent
            val changed2 = if ((changedAnd and 0x0004) != 0) {
                changed1 or 0x0180
            } else if ((changed and 0x00000380) == 0) {
                changed1 or if (composer1.read(itemContent)) 0x0100 else 0x0080
            } else {
                changed1
            }
            // An argument marked in changedAnd never blocks the skip on its own account.
            if ((changed2 and 0x000002DB) == 0x00000092
                    && composer1.skipping) {
                composer1.skipToGroupEnd()
            } else {

                // default values of parameters
                val onClick: aYT<in o.Object.write, in getRefundedLoCoinMicros, in Composer, in Int, Unit> =
                        if ((changedAnd and 0x0004) != 0) {
                            // When bit 0x4 is set, the item content is built from icon and
                            // changed2 in place of the passed value. The stored lambda is keyed by
                            // the number given here.
                            composableLambda(composer1, -577744131, true,
                                    `AddEditRuleDialog$Token$reportFullyDrawn`(icon, changed2))
                                    as aYT<o.Object.write, getRefundedLoCoinMicros, Composer, Int, Unit>
                        } else {
                            customClickListener
                        }

                // show layout
                val theme = setSafeBrowsingAllowlist.RemoteActionCompatParcelizer
                        .`MediaBrowserCompat$CustomActionResultReceiver`(
                                composer1, setSafeBrowsingAllowlist.read).RemoteActionCompatParcelizer()
                val items = aWz.`MediaSessionCompat$ResultReceiverWrapper`(o.Object.write.values())
                val dividerColorChanged = icon.IconCompatParcelizer()
                composer1.RemoteActionCompatParcelizer(1157296644)
                // The selection callback is rebuilt only when icon changed or the slot still holds
                // the marker value.
                val dividerColorChanged1 = composer1.RemoteActionCompatParcelizer(icon)
                var r1Value = composer1.initViewTreeOwners()
                if (dividerColorChanged1 || r1Value == Composer.Empty) {
                    r1Value = `AddEditRuleDialog$Token$removeOnPictureInPictureModeChangedListener`(icon)
                    composer1.write(r1Value)
                }
                composer1.MediaDescriptionCompat()

                val textColor: getRefundedLoCoinMicros = getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`(theme)
                composer1.RemoteActionCompatParcelizer(1157296644)
                // The text callback is keyed on textColor, which is derived from theme, but it
                // captures theme itself.
                val textColorChanged = composer1.RemoteActionCompatParcelizer(textColor)
                var r2Value = composer1.initViewTreeOwners()
                if (textColorChanged || r2Value == Composer.Empty) {
                    r2Value = `AddEditRuleDialog$Token$removeOnNewIntentListener`(theme)
                    composer1.write(r2Value)
                }
                composer1.MediaDescriptionCompat()

                // the restart scope below re-uses the resolved item content
                customClickListener = onClick
                getOffscreenPreRaster.RemoteActionCompatParcelizer(items,
                        dividerColorChanged,
                        r1Value as aYE<o.Object.write, Unit>,
                        r2Value as aYE<o.Object.write, String>,
                        false,
                        composableLambda(composer1, -758312922, true,
                                `AddEditRuleDialog$Token$setContentView`(onClick, icon, theme, changed2))
                                as aYM<Composer, Int, Unit>,
                        isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com),
                        null,
                        false,
                        false,
                        null,
                        composer1,
                        (isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`
                                shl 18) or 0x00030008,
                        0,
                        1936)
            }

            // end restart group
            val it: onCustomTaskDone? = composer1.`MediaSessionCompat$QueueItem`()
            // changedAnd is passed through unchanged, so a re-run treats the same arguments as
            // marked. The item content passed is the one resolved in the body.
            it?.read(aYM<Composer, Int, Unit> { content, _ ->
                selectorRow(com, icon, customClickListener, content,
                        isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 0x00000001),
                        changedAnd)
                Unit
            })
        }
    }
}
