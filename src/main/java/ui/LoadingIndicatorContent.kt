/*
 * Composable body that builds one layout node step by step and puts one 48 dp child in it. It
 * opens keyed groups, computes the measure policy, composite key hash and local map, starts the
 * node, writes those values through an updater, runs the modifier's materializer, emits the child,
 * and then closes every group and the node in reverse order.
 */
package ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import o.FileEntity
import o.benchmark
import o.component2
import o.component6
import o.flush
import o.getTags
import o.getValidFrom
import o.isVisible
import o.setConstraintSet
import o.setDrawerContent
import o.setFitBars
import o.setMaxHeight
import o.setMenuItemBgColor
import o.setTag
import o.setUserData
import kotlin.jvm.internal.Lambda

internal object LoadingIndicatorContent : Lambda<Unit>(
    4
), Function4<flush, benchmark.CustomActionResultReceiver.read, Composer, Int, Unit> {

    override fun invoke(
        scope: flush,
        readStatus: benchmark.CustomActionResultReceiver.read,
        context: Composer,
        changed: Int
    ) {
        // Content is emitted unless the masked changed bits equal 16 and the composer is skipping.
        if (changed and 0x51 != 16 || !context.skipping) {
            val modifier = isVisible.read(Modifier)

            // Layout node filling the available size
            context.RemoteActionCompatParcelizer(733328855)
            // The measure policy is built from getValidFrom's alignment value and false, before
            // the node exists, so the updater can apply it below.
            val measurePolicy = setMaxHeight.`MediaBrowserCompat$CustomActionResultReceiver`(
                getValidFrom.RemoteActionCompatParcelizer.`MediaSessionCompat$QueueItem`(),
                false,
                context,
                0
            )
            context.RemoteActionCompatParcelizer(-1323940314)
            // The hash and the local map are read before the node starts because both are written
            // into it afterwards.
            val compositeKeyHash = component6.read(context, 0)
            val localCompositionLocalMap = context.`PlaybackStateCompat$CustomAction`()
            val factory = FileEntity.write_4.write()
            val materializerOf = getTags.`MediaBrowserCompat$CustomActionResultReceiver`(modifier)

            // If the composer's value is not a component2, component6.IconCompatParcelizer() is
            // called before the node is started.
            if (context.`MediaSessionCompat$ResultReceiverWrapper`() !is component2) {
                component6.IconCompatParcelizer()
            }
            context.addOnPictureInPictureModeChangedListener()

            // factory is used only when context.PlaybackStateCompat() is true; in every other case
            // addOnMultiWindowModeChangedListener is called instead.
            when {
                context.PlaybackStateCompat() -> {
                    context.RemoteActionCompatParcelizer(factory)
                }
                else -> context.addOnMultiWindowModeChangedListener()
            }

            val updater = setMenuItemBgColor.RemoteActionCompatParcelizer(context)
            // Each write pairs a value with the setter taken from FileEntity.write_4 for that
            // property.
            setMenuItemBgColor.RemoteActionCompatParcelizer(
                updater, measurePolicy, FileEntity.write_4.RemoteActionCompatParcelizer()
            )
            setMenuItemBgColor.RemoteActionCompatParcelizer(
                updater, localCompositionLocalMap, FileEntity.write_4.`MediaBrowserCompat$MediaItem`()
            )
            val setCompositeKeyHash = FileEntity.write_4.read()
            // The hash is stored and set again only when updater.PlaybackStateCompat() is true or
            // the stored value differs, so an unchanged hash causes no rewrite.
            if (updater.PlaybackStateCompat() ||
                updater.initViewTreeOwners() != compositeKeyHash
            ) {
                updater.write(compositeKeyHash)
                updater.IconCompatParcelizer(compositeKeyHash, setCompositeKeyHash)
            }
            // The materializer from the modifier runs with the composer after the node's
            // properties are set and before the child is emitted.
            materializerOf(
                setDrawerContent.`MediaBrowserCompat$CustomActionResultReceiver`(setDrawerContent.IconCompatParcelizer(context)),
                context,
                0
            )

            // Child of 48 dp aligned inside the layout
            context.RemoteActionCompatParcelizer(2058660585)
            // The child's modifier is isVisible.MediaDescriptionCompat with a 48.0f size, aligned
            // through setConstraintSet, and 30 is passed as the final integer.
            setUserData.`MediaBrowserCompat$CustomActionResultReceiver`(
                (setTag.read as setConstraintSet).`MediaBrowserCompat$CustomActionResultReceiver`(
                    isVisible.MediaDescriptionCompat(
                        Modifier,
                        setFitBars.IconCompatParcelizer(48.0f)
                    ),
                    getValidFrom.RemoteActionCompatParcelizer.RemoteActionCompatParcelizer()
                ),
                0L,
                0.0f,
                0L,
                0,
                context,
                0,
                30
            )

            // Close the groups and the node opened above
            context.MediaDescriptionCompat()
            context.`MediaBrowserCompat$SearchResultReceiver`()
            context.MediaDescriptionCompat()
            // The group and node closings must match the three keyed starts and the node start in
            // count and order, or the composer's groups go out of balance.
            context.MediaDescriptionCompat()
        } else {
            // Skipping jumps over the whole node and child together.
            context.skipToGroupEnd()
        }
    }
}
