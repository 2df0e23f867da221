/*
 * Provides defaults for a sheet: shape, container and scrim colors, elevation, a 640 maximum
 * width, window insets and a drag handle composable. Each composable getter opens a composer group
 * under its own fixed key, resolves one value and closes the group before returning it. DragHandle
 * folds change and default flags for each parameter into a dirty mask and skips its body when
 * nothing changed. Otherwise it fills in defaulted parameters, loads the localized drag-handle
 * description and passes shape, color and content to a single call. It then registers itself to be
 * called again with the same arguments.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier

import androidx.compose.material3.R

object LifecyclesAwaitStarted {
    /**
     * These are computed once, when the object is initialised; elevation and maximum width are
     * returned as they are by the plain getters below.
     */
    private val elevationDp = setProduct.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$ItemReceiver`()
    private val peekHeightDp = setFitBars.IconCompatParcelizer(56.0f)
    private val maxWidthDp = setFitBars.IconCompatParcelizer(640.0f)

    fun shape(composer: Composer, changed: Int): getType {
        // Key 1683783414 opens a group that the close two lines down ends; the open and close must
        // stay paired.
        composer.RemoteActionCompatParcelizer(1683783414)
        val shape = setReceiptId.read(setProduct.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$CustomActionResultReceiver`(), composer, 6)
        composer.MediaDescriptionCompat()
        return shape
    }

    fun containerColor(composer: Composer, changed: Int): Long {
        composer.RemoteActionCompatParcelizer(433375448)
        val color = c.RemoteActionCompatParcelizer(setProduct.`MediaBrowserCompat$CustomActionResultReceiver`.IconCompatParcelizer(), composer, 6)
        composer.MediaDescriptionCompat()
        return color
    }

    fun elevation(): Float {
        return elevationDp
    }

    fun scrimColor(composer: Composer, changed: Int): Long {
        composer.RemoteActionCompatParcelizer(-2040719176)
        // The color is resolved the same way as the container color and then passed on with 0.32
        // as its first float, where the drag handle default uses 0.4.
        val color = getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`(
            c.RemoteActionCompatParcelizer(getDeviceName.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`(), composer, 6),
            0.32f, 0.0f, 0.0f, 0.0f, 14, null,
        )
        composer.MediaDescriptionCompat()
        return color
    }

    fun sheetMaxWidth(): Float {
        return maxWidthDp
    }

    fun insets(composer: Composer, changed: Int): setRootWindowInsets {
        composer.RemoteActionCompatParcelizer(-511309409)
        val windowInsets = getInsetsForType.read(submitMetric.`MediaBrowserCompat$CustomActionResultReceiver`(setRootWindowInsets.read, composer, 8), loadReflectionField.read.`MediaBrowserCompat$MediaItem`())
        composer.MediaDescriptionCompat()
        return windowInsets
    }

    fun DragHandle(
        modifier: Modifier,
        width: Float,
        height: Float,
        shape: getType,
        color: Long,
        composer: Composer,
        changed: Int,
        defaults: Int,
    ) {
        var modifier = modifier
        var width = width
        var height = height
        var shape = shape
        var color = color
        var dirty = changed
        val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(-1364277227)
        // Records for each parameter whether it is defaulted or changed since the last composition.
        val modifierDefault = defaults and 1
        // Each parameter owns three bits of changed: modifier 0xe, width 0x70, height 0x380, shape
        // 0x1c00, color 0xe000. The lower value (2, 16, 128, 1024, 8192) means the same as last
        // time, the next one up (4, 32, ...) means different, and both together mark a defaulted
        // parameter.
        if (modifierDefault != 0) {
            dirty = changed or 6
        } else if ((changed and 0xe) == 0) {
            dirty = (if (restartComposer.RemoteActionCompatParcelizer(modifier)) 4 else 2) or changed
        }
        val widthDefault = defaults and 2
        if (widthDefault != 0) {
            dirty = dirty or 0x30
        } else if ((changed and 0x70) == 0) {
            dirty = dirty or (if (restartComposer.read(width)) 32 else 16)
        }
        val heightDefault = defaults and 4
        if (heightDefault != 0) {
            dirty = dirty or 0x180
        } else if ((changed and 0x380) == 0) {
            dirty = dirty or (if (restartComposer.read(height)) 256 else 128)
        }
        if ((changed and 0x1c00) == 0) {
            // Defaulted shape and color are reported as unchanged without comparing, because their
            // real default is computed later and their bits are cleared at that point.
            dirty = dirty or (if ((defaults and 8) == 0 && restartComposer.RemoteActionCompatParcelizer(shape)) 2048 else 1024)
        }
        if ((changed and 0xe000) == 0) {
            dirty = dirty or (if ((defaults and 0x10) == 0 && restartComposer.RemoteActionCompatParcelizer(color)) 16384 else 8192)
        }
        // Skips the body when no parameter changed.
        if ((dirty and 0xb6db) == 9362 && restartComposer.skipping) {
            restartComposer.skipToGroupEnd()
        } else {
            restartComposer.createFullyDrawnExecutor()
            // When bit 0 of changed is set and the composer check returns false, the defaults
            // block is skipped and the incoming values are kept; the defaulted shape and color
            // bits are still cleared.
            if ((changed and 1) != 0 && !restartComposer.ParcelableVolumeInfo()) {
                restartComposer.skipToGroupEnd()
                if ((defaults and 8) != 0) {
                    dirty = dirty and 0x1c00.inv()
                }
                if ((defaults and 0x10) != 0) {
                    dirty = dirty and 0xe000.inv()
                }
            } else {
                if (modifierDefault != 0) {
                    modifier = Modifier
                }
                if (widthDefault != 0) {
                    width = setProduct.`MediaBrowserCompat$CustomActionResultReceiver`.write()
                }
                if (heightDefault != 0) {
                    height = setProduct.`MediaBrowserCompat$CustomActionResultReceiver`.RemoteActionCompatParcelizer()
                }
                if ((defaults and 8) != 0) {
                    // Once a default is computed its three bits are cleared, so the callee gets no
                    // same or different claim for that value.
                    shape = setDescription.read.write(restartComposer, 6).`MediaBrowserCompat$CustomActionResultReceiver`() as getType
                    dirty = dirty and 0x1c00.inv()
                }
                if ((defaults and 0x10) != 0) {
                    color = getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`(
                        c.RemoteActionCompatParcelizer(setProduct.`MediaBrowserCompat$CustomActionResultReceiver`.read(), restartComposer, 6),
                        0.4f, 0.0f, 0.0f, 0.0f, 14, null,
                    )
                    dirty = dirty and 0xe000.inv()
                }
            }
            restartComposer.`MediaBrowserCompat$CustomActionResultReceiver`()
            val strings = setMarketplace.`MediaBrowserCompat$CustomActionResultReceiver`
            val stringResource = getMarketplace.IconCompatParcelizer(setMarketplace.IconCompatParcelizer(R.string.m3c_bottom_sheet_drag_handle_description), restartComposer, 0)
            val modifier2 = consumeStableInsets.write(modifier, 0.0f, setCancelDate.`MediaBrowserCompat$CustomActionResultReceiver`(), 1, null)
            // Keyed group around a cached slot: the description lambda is rebuilt only when the
            // string changed or the slot is empty, so recompositions with the same text reuse one
            // instance.
            restartComposer.RemoteActionCompatParcelizer(1157296644)
            val changedDescription = restartComposer.RemoteActionCompatParcelizer(stringResource)
            var nextSlot = restartComposer.initViewTreeOwners()
            if (changedDescription || nextSlot == Composer.Empty) {
                val lambda: (`DbxWebAuth$Exception`) -> Unit = { exception -> `DbxWebAuth$BadRequestException`.read(exception, stringResource) }
                nextSlot = lambda
                restartComposer.write(nextSlot)
            }
            restartComposer.MediaDescriptionCompat()
            val modifier3 = BadResponseException.`MediaBrowserCompat$CustomActionResultReceiver`(modifier2, false, nextSlot as (`DbxWebAuth$Exception`) -> Unit, 1, null)
            val content: (Composer, Int) -> Unit = { contentComposer, contentChanged ->
                if ((contentChanged and 0xb) == 2 && contentComposer.skipping) {
                    contentComposer.skipToGroupEnd()
                } else {
                    setMaxHeight.IconCompatParcelizer(isVisible.IconCompatParcelizer(Modifier, width, height), contentComposer, 0)
                }
            }
            val onDrag = composableLambda(restartComposer, -1039573072, true, content) as (Composer, Int) -> Unit
            // Shifting by 6 moves the shape bits 0x1c00 to 0x70 and the color bits 0xe000 to
            // 0x380. For example, an unchanged shape value of 1024 becomes 16, in the callee's
            // second field.
            val shifted = dirty shr 6
            getUserId.write(modifier3, shape, color, 0L, 0.0f, 0.0f, null, onDrag, restartComposer, (shifted and 0x70) or 0xc00000 or (shifted and 0x380), 120)
        }
        val endRestartGroup = restartComposer.`MediaSessionCompat$QueueItem`()
        // A non-null result means the group can restart; the lambda calls DragHandle again with
        // the current values and with changed having bit 0 set.
        if (endRestartGroup != null) {
            val restart: (Composer, Int) -> Unit = { composer2, _ ->
                DragHandle(
                    modifier, width, height, shape, color, composer2,
                    isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1), defaults,
                )
            }
            endRestartGroup.read(restart)
        }
    }
}
