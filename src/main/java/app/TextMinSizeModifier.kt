/*
 * Provides a modifier that keeps its content at least as large as a size derived from a text
 * style. Inside a composable lambda it reads three values from the composer. It then remembers the
 * style resolved against density, a typeface state built from that style, and a TextSizeCache that
 * is updated on every pass. The measure step reads the cached Long, turns it into a minimum width
 * and height, clamps each into the incoming constraints, and places the content.
 */
package app

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import o.AddSecondaryEmailsErrorException
import o.DeleteFileRequestErrorException
import o.ListFileRequestsContinueErrorException
import o.RelinquishFileMembershipErrorException
import o.SearchResponseEntity
import o.TransferFolderErrorException
import o.UpdateFolderMemberErrorException
import o.UpdateMetadataRequestEntity
import o.getLongTermStatus
import o.getRated
import o.isVisible
import o.setActivated
import o.setDrawBarShadow
import o.setInstanceId
import o.setKeyline
import o.setMinOffset
import o.setOnDrawListener
import o.setPaging
import o.setZoomTransitionDuration

object TextMinSizeModifier {
    /**
     * Keeps the measured content at least as large as the size computed from the text style.
     */
    @JvmStatic
    fun textMinSize(
        paragraph: Modifier,
        constraints: DeleteFileRequestErrorException
    ): Modifier {
        // The lambda receives a Composer, so every value remembered below belongs to the
        // composition of the element this modifier is applied to.
        return setActivated.IconCompatParcelizer(paragraph, null,
            { _: Modifier, composer: Composer, _: Int ->
                composer.RemoteActionCompatParcelizer(1582736677)
                // These three values are read from the composer and cast, so a ClassCastException
                // follows if the composer returns any other type.
                val fontFamilyResolver = composer.write(setInstanceId.RemoteActionCompatParcelizer()) as setZoomTransitionDuration
                val layoutDirection = composer.write(setInstanceId.read()) as RelinquishFileMembershipErrorException.CustomActionResultReceiver
                val density = composer.write(setInstanceId.MediaDescriptionCompat()) as setMinOffset

                // style resolved for the current density, remembered until one of them changes
                composer.RemoteActionCompatParcelizer(511388516)
                val styleChanged = composer.RemoteActionCompatParcelizer(constraints)
                val densityChanged = composer.RemoteActionCompatParcelizer(density)
                var resolved = composer.initViewTreeOwners()
                // The style is resolved again when the constraints or density changed, or on the
                // first pass when the slot still holds Composer.Empty; otherwise the earlier
                // result is reused.
                if (styleChanged or densityChanged
                    || resolved === Composer.Empty) {
                    resolved = ListFileRequestsContinueErrorException.RemoteActionCompatParcelizer(constraints, density)
                    composer.write(resolved)
                }
                composer.MediaDescriptionCompat()
                // This cast assumes the resolver returns the same type as the constraints
                // parameter.
                val resolvedStyle = resolved as DeleteFileRequestErrorException

                // typeface state, remembered until the resolver or the resolved style changes
                composer.RemoteActionCompatParcelizer(511388516)
                // This group is keyed on resolvedStyle, so a restyle from the previous group also
                // rebuilds the typeface state.
                val resolverChanged = composer.RemoteActionCompatParcelizer(layoutDirection)
                val resolvedChanged = composer.RemoteActionCompatParcelizer(resolvedStyle)
                var typefaceState = composer.initViewTreeOwners()
                if (resolverChanged or resolvedChanged
                    || typefaceState === Composer.Empty) {
                    val fontFamily = resolvedStyle.MediaDescriptionCompat()
                    val fontWeight = resolvedStyle.`MediaSessionCompat$ResultReceiverWrapper`()
                    // Weight, style and synthesis each fall back to a fixed default when the
                    // resolved style has none.
                    val weight = fontWeight ?: AddSecondaryEmailsErrorException.RemoteActionCompatParcelizer.read()
                    val fontStyle = resolvedStyle.`MediaSessionCompat$QueueItem`()
                    val styleValue = fontStyle?.IconCompatParcelizer()
                        ?: TransferFolderErrorException.read.IconCompatParcelizer()
                    val fontSynthesis = resolvedStyle.RatingCompat()
                    typefaceState = layoutDirection.write(fontFamily, weight, styleValue,
                        fontSynthesis?.write() ?: UpdateFolderMemberErrorException.write.IconCompatParcelizer())
                    composer.write(typefaceState)
                }
                composer.MediaDescriptionCompat()
                // typeface.IconCompatParcelizer() is read once for construction and once for
                // update, so on a first pass both calls see the same value.
                val typeface = typefaceState as setKeyline<*>

                // size cache created once and updated on every composition
                composer.RemoteActionCompatParcelizer(-492369756)
                var cache = composer.initViewTreeOwners()
                // The cache is created only while the slot is empty, which is the first pass, and
                // its constructor computes a value right away from the raw constraints.
                if (cache === Composer.Empty) {
                    cache = TextSizeCache(density, fontFamilyResolver, layoutDirection, constraints,
                        typeface.IconCompatParcelizer())
                    composer.write(cache)
                }
                composer.MediaDescriptionCompat()
                val sizeCache = cache as TextSizeCache
                // This runs on every pass with resolvedStyle rather than the raw constraints. On
                // the first pass the value is therefore recomputed if the two are not equal, and
                // on later passes only when some input changed.
                sizeCache.update(density, fontFamilyResolver, layoutDirection, resolvedStyle,
                    typeface.IconCompatParcelizer())

                // The measure lambda captures sizeCache, so each layout pass reads the value that
                // is current at that time.
                val result = SearchResponseEntity.`MediaBrowserCompat$CustomActionResultReceiver`(
                    Modifier,
                    { measureScope: getRated, measurable: setPaging, measureConstraints: setDrawBarShadow ->
                        val constraintsValue = measureConstraints.RemoteActionCompatParcelizer()
                        isVisible.write(Modifier, 0.0f, 0.0f, 3, null)
                        // The two setOnDrawListener calls below derive the width and the height
                        // minimum from this one Long. Each is clamped with coerceIn between bounds
                        // read from the incoming constraints: with bounds 0 to 300, a derived 120
                        // stays 120 and 500 becomes 300. coerceIn throws if the lower bound
                        // exceeds the upper.
                        val minSize = sizeCache.value()

                        // raise the minimum width and height to the computed size within the bounds
                        val placeable = measurable.RemoteActionCompatParcelizer(
                            setDrawBarShadow.`MediaBrowserCompat$CustomActionResultReceiver`(
                                constraintsValue,
                                setOnDrawListener.write(minSize).coerceIn(
                                    setDrawBarShadow.`MediaBrowserCompat$ItemReceiver`(constraintsValue),
                                    setDrawBarShadow.MediaMetadataCompat(constraintsValue)),
                                0,
                                setOnDrawListener.IconCompatParcelizer(minSize).coerceIn(
                                    setDrawBarShadow.`MediaBrowserCompat$MediaItem`(constraintsValue),
                                    setDrawBarShadow.MediaDescriptionCompat(constraintsValue)),
                                0,
                                10,
                                null))
                        // The layout result takes two values from the placeable, and the placement
                        // lambda places it with zeros for its numeric arguments.
                        getLongTermStatus.IconCompatParcelizer(
                            measureScope,
                            placeable.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`(),
                            placeable.m_(),
                            null,
                            { scope: UpdateMetadataRequestEntity.IconCompatParcelizer ->
                                UpdateMetadataRequestEntity.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`(
                                    scope, placeable, 0, 0, 0.0f, 4, null)
                            },
                            4,
                            null)
                    })
                // Each keyed RemoteActionCompatParcelizer(Int) call is matched by one
                // MediaDescriptionCompat() call; this last one pairs with the call keyed
                // 1582736677 at the start of the lambda.
                composer.MediaDescriptionCompat()
                result
            }, 1, null)
    }
}
