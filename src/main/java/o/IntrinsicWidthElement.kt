/*
 * Builds, once per process, a layout modifier that on API 31 and above chains two
 * measure-and-place steps. The first step reports the measured size minus a doubled value and
 * shifts the content back by half of it. The second step reports the size plus that value and
 * places the content at half of it. The composable function wraps its work in a composer group. It
 * caches a FillElement in the composer slot, keyed on the context and the optional composition
 * context.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import android.content.Context
import android.os.Build

/**
 * Holds the modifier that measures content with extra room of twice the maximum elevation
 * on API 31 and above, and the element remembered for the current context.
 */
object IntrinsicWidthElement {

    // On API 31 and above the content is shrunk by the extra room and then grown by it again,
    // so the placed content stays centered; below that the plain modifier is used.
    private val activitySetHistory: Modifier =
        if (Build.VERSION.SDK_INT >= 31) {
            // The shrinking layout is passed as the first argument, and the growing layout is
            // chained after it, so the two steps run in that order.
            SearchResponseEntity.`MediaBrowserCompat$CustomActionResultReceiver`(
                SearchResponseEntity.`MediaBrowserCompat$CustomActionResultReceiver`(
                    Modifier,
                    { rated: getRated, measurable: setPaging, constraints: setDrawBarShadow ->
                        val itemPlaceable = measurable.RemoteActionCompatParcelizer(constraints.RemoteActionCompatParcelizer())
                        // The value from write() is doubled before conversion, so a result of 8 px
                        // leaves 4 px of margin on each side.
                        val extra = rated.write(setFitBars.IconCompatParcelizer(SelectableTextAnnotatedStringElement.write() * 2.0F))
                        // With extra 8 and a 100 by 50 placeable, the reported size is 92 by 42.
                        // When each pair of width or height getters agrees, the offset is -4 on
                        // each axis. For an odd extra such as 7, -7 / 2 truncates to -3.
                        getLongTermStatus.IconCompatParcelizer(
                            rated,
                            itemPlaceable.RatingCompat() - extra,
                            itemPlaceable.MediaMetadataCompat() - extra,
                            null,
                            { scope: UpdateMetadataRequestEntity.IconCompatParcelizer ->
                                UpdateMetadataRequestEntity.IconCompatParcelizer.write(
                                    scope,
                                    itemPlaceable,
                                    -extra / 2 - (itemPlaceable.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`() - itemPlaceable.RatingCompat()) / 2,
                                    -extra / 2 - (itemPlaceable.m_() - itemPlaceable.MediaMetadataCompat()) / 2,
                                    0.0F,
                                    null,
                                    12,
                                    null,
                                )
                            },
                            4,
                            null,
                        )
                    },
                ),
                { rated: getRated, measurable: setPaging, constraints: setDrawBarShadow ->
                    val itemPlaceable = measurable.RemoteActionCompatParcelizer(constraints.RemoteActionCompatParcelizer())
                    val extra = rated.write(setFitBars.IconCompatParcelizer(SelectableTextAnnotatedStringElement.write() * 2.0F))
                    // This step adds the same extra back, so 92 by 42 becomes 100 by 42 + 8, and
                    // the content is placed at extra / 2, for example 4, 4.
                    getLongTermStatus.IconCompatParcelizer(
                        rated,
                        itemPlaceable.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`() + extra,
                        itemPlaceable.m_() + extra,
                        null,
                        { scope: UpdateMetadataRequestEntity.IconCompatParcelizer ->
                            UpdateMetadataRequestEntity.IconCompatParcelizer.read(
                                scope,
                                itemPlaceable,
                                extra / 2,
                                extra / 2,
                                0.0F,
                                4,
                                null,
                            )
                        },
                        4,
                        null,
                    )
                },
            )
        } else {
            // Below API 31 no layout is added, so modifier() has no effect on size or placement.
            Modifier
        }

    @JvmStatic
    fun modifier(): Modifier {
        // The value is built when the object is first initialized, so every call returns that same
        // instance.
        return activitySetHistory
    }

    /**
     * Remembers a [FillElement] for the current context and configuration,
     * or returns [LayoutIdElement.write] when no configuration is provided.
     */
    @JvmStatic
    fun fillElement(composer: Composer, changed: Int): OnGloballyPositionedElement {
        // This opens a group that must be closed on every path, which the call before the return
        // does.
        composer.RemoteActionCompatParcelizer(-81138291)
        val context = composer.write(`access$getExportParams$p`.read() as AsUserNetwork) as Context
        val compositionContext = composer.write(ForceUpdateElement.IconCompatParcelizer() as AsUserNetwork) as setParentCompositionContext?
        val element: OnGloballyPositionedElement
        if (compositionContext != null) {
            // This opens the inner group, which is closed before the element is read back.
            composer.RemoteActionCompatParcelizer(511388516)
            val contextChanged = composer.RemoteActionCompatParcelizer(context)
            val compositionContextChanged = composer.RemoteActionCompatParcelizer(compositionContext)
            var remembered = composer.initViewTreeOwners()
            // A new FillElement is built only when the context or the composition context changed,
            // or when the slot is still empty on first composition.
            if (contextChanged or compositionContextChanged ||
                remembered === Composer.Empty
            ) {
                remembered = FillElement(context, compositionContext)
                composer.write(remembered)
            }
            composer.MediaDescriptionCompat()
            element = remembered as OnGloballyPositionedElement
        } else {
            // Without a composition context, nothing is remembered and the shared element is
            // returned instead.
            element = LayoutIdElement.write as OnGloballyPositionedElement
        }
        composer.MediaDescriptionCompat()
        return element
    }
}
