/*
 * Composable functions written directly against a Composer. Switch passes position and a content
 * lambda to setPivotY.write, and that content runs the caller's icon or, when icon is null,
 * Divider. Divider applies decorate to a modifier sized from radius and size, and decorate
 * attaches a lambda cached in the composer. Each function checks its arguments, may skip its body,
 * and registers itself to run again with the same arguments.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier

object SwitchPreferenceCompat {
    /**
     * radius and size both start from 25.0f; radius doubles it and divides by 2.4142137.
     */
    private val radius = setFitBars.IconCompatParcelizer(
        setFitBars.IconCompatParcelizer(setFitBars.IconCompatParcelizer(25.0f) * 2.0f) / 2.4142137f
    )
    private val size = setFitBars.IconCompatParcelizer(25.0f)

    fun Switch(
        position: Long,
        modifier: Modifier,
        icon: Function2<in Composer, in Int, Unit>?,
        composer: Composer,
        i: Int
    ) {
        var i2: Int
        val composer2 = composer.`MediaBrowserCompat$CustomActionResultReceiver`(-5185995)
        // Position's flags sit in the bits masked by 14: when the caller left them clear, the
        // check on position sets 4 if it returns true and 2 otherwise. Modifier uses 112 with
        // 32/16, and icon uses 896 with 256/128, the same way.
        if ((i and 14) == 0) {
            i2 = (if (composer2.RemoteActionCompatParcelizer(position)) 4 else 2) or i
        } else {
            i2 = i
        }
        if ((i and 112) == 0) {
            i2 = i2 or if (composer2.RemoteActionCompatParcelizer(modifier)) 32 else 16
        }
        if ((i and 896) == 0) {
            i2 = i2 or if (composer2.read(icon)) 256 else 128
        }
        // 731 masks those three fields plus bit 512, and 146 is 2+16+128, so the body is skipped
        // only when every check gave its lower flag, bit 512 is clear, and the composer reports
        // skipping.
        if ((i2 and 731) == 146 && composer2.skipping) {
            composer2.skipToGroupEnd()
        } else {
            setPivotY.write(position, setPathData.TopMiddle, composableLambda(
                composer2,
                -1458480226,
                true
            ) { composer3: Composer, i3: Int ->
                if ((i3 and 11) != 2 || !composer3.skipping) {
                    if (icon == null) {
                        composer3.RemoteActionCompatParcelizer(1275643833)
                        SwitchPreferenceCompat.Divider(modifier, composer3, (i2 shr 3) and 14)
                        composer3.MediaDescriptionCompat()
                    } else {
                        composer3.RemoteActionCompatParcelizer(1275643903)
                        icon.invoke(composer3, (i2 shr 6) and 14)
                        composer3.MediaDescriptionCompat()
                    }
                } else {
                    composer3.skipToGroupEnd()
                }
            }, composer2, 432 or (i2 and 14))
        }
        // A non-null scope gets a lambda that calls Switch again with the same arguments and with
        // i or 1 passed through isActivityInOnResume; a null result registers nothing.
        composer2.`MediaSessionCompat$QueueItem`()?.read { composer3, _ ->
            Switch(
                position,
                modifier,
                icon,
                composer3,
                isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(i or 1)
            )
        }
    }

    fun Divider(modifier: Modifier, composer: Composer, i: Int) {
        var i2: Int
        val composer2 = composer.`MediaBrowserCompat$CustomActionResultReceiver`(694251107)
        if ((i and 14) == 0) {
            i2 = (if (composer2.RemoteActionCompatParcelizer(modifier)) 4 else 2) or i
        } else {
            i2 = i
        }
        if ((i2 and 11) != 2 || !composer2.skipping) {
            isRound.`MediaBrowserCompat$CustomActionResultReceiver`(
                decorate(
                    isVisible.IconCompatParcelizer(modifier, radius, size)
                ), composer2, 0
            )
        } else {
            composer2.skipToGroupEnd()
        }
        composer2.`MediaSessionCompat$QueueItem`()?.read { composer3, _ ->
            Divider(modifier, composer3, isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(i or 1))
        }
    }

    fun decorate(defined: Modifier): Modifier {
        return setActivated.IconCompatParcelizer(defined, null, {
                modifier: Modifier,
                composer: Composer,
                i: Int
            ->
            composer.RemoteActionCompatParcelizer(-2126899193)
            val value = (composer.write(WorkerParameters.read() as AsUserNetwork) as Worker).IconCompatParcelizer()
            val empty = Modifier as getValidTillDefined
            val of = getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`(value)
            composer.RemoteActionCompatParcelizer(1157296644)
            val changed = composer.RemoteActionCompatParcelizer(of)
            var next = composer.initViewTreeOwners()
            // The lambda is rebuilt only when the check on `of` returns true or the stored slot is
            // Composer.Empty, and is then stored with composer.write; otherwise the stored one is
            // reused.
            if (changed || next === Composer.Empty) {
                next = end@{ subcomposeScope: getFormat ->
                    val dpPx = UserProfileDto.read(subcomposeScope.`MediaBrowserCompat$CustomActionResultReceiver`()) / 2.0f
                    val value2 = setPivotY.`MediaBrowserCompat$CustomActionResultReceiver`(subcomposeScope, dpPx)
                    val pack = getExternalSubsId.read.IconCompatParcelizer(getExternalSubsId.write, value, 0, 2, null)
                    val subcompose =
                        subcomposeScope.write { itemFrame: AvailableItem ->
                            itemFrame.RemoteActionCompatParcelizer()
                            // Every item passed in must be a VoucherDetail; any other
                            // AvailableItem makes this cast throw ClassCastException.
                            val detail = itemFrame as VoucherDetail
                            val purchase = detail.IconCompatParcelizer()
                            // timestamp is read before the steps that follow and is handed back to
                            // purchase.IconCompatParcelizer after them.
                            val timestamp = purchase.read()
                            purchase.RemoteActionCompatParcelizer().IconCompatParcelizer()
                            val store = purchase.IconCompatParcelizer()
                            ProductPurchaseInfo.read(store, dpPx, 0.0f, 2, null)
                            store.IconCompatParcelizer(
                                45.0f,
                                getAcknowledgeState.`MediaBrowserCompat$CustomActionResultReceiver`.write()
                            )
                            component11.IconCompatParcelizer(detail, value2, 0L, 0.0f, null, pack, 0, 46, null)
                            purchase.RemoteActionCompatParcelizer().`MediaBrowserCompat$CustomActionResultReceiver`()
                            purchase.IconCompatParcelizer(timestamp)
                        }
                    return@end subcompose
                }
                composer.write(next)
            }
            composer.MediaDescriptionCompat()
            val then =
                modifier.IconCompatParcelizer(getMountPoint.read(empty, next as Function1<getFormat, getAsReadable>))
            composer.MediaDescriptionCompat()
            then
        }, 1, null)
    }
}
