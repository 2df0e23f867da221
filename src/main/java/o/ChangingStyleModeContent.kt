/*
 * Holds one composable lambda that emits a single layout node and fills it with a warning-tinted
 * exclamation icon, an element given a 16dp modifier, and the changing-style-mode message text.
 * The node's measure policy comes from an arrangement and an alignment, and its modifier applies a
 * 32dp value. Emission follows a fixed order: open groups, create or reuse the node, write the
 * measure policy, composition locals and key hash through the updater, then materialize the
 * modifier before emitting children.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

object ChangingStyleModeContent {
    @Suppress("UNCHECKED_CAST")
    val lambda: Function3<setNestedScrollingEnabled, Composer, Int, Unit> =
        composableLambdaInstance(1201619654, false) { scope: setNestedScrollingEnabled, composer: Composer, i: Int ->
        if ((i and 0x51) != 16 || !composer.skipping) { val modifier = consumeStableInsets.write(isVisible.`MediaBrowserCompat$CustomActionResultReceiver`(Modifier, 0.0f, 1, null), setFitBars.IconCompatParcelizer(32.0f))
            val arrangement = setMargin.read.IconCompatParcelizer() as setMargin.read
            val alignment = getValidFrom.RemoteActionCompatParcelizer.`MediaBrowserCompat$MediaItem`()
            // This group, the one opened next and the children group are closed in reverse order
            // at the end, with endNode between them, so every start must keep its matching end.
            composer.startReplaceableGroup(693286680)
            val measurePolicy = getTappableElementInsets.`MediaBrowserCompat$CustomActionResultReceiver`(arrangement, alignment, composer, 54)
            composer.startReplaceableGroup(-1323940314)
            val compositeKeyHash = component6.read(composer, 0)
            val localMap = composer.currentCompositionLocalMap
            val factory: Function0<FileEntity> = FileEntity.write_4.write()
            val materializer: Function3<setDrawerContent<FileEntity>, Composer, Int, Unit> = getTags.`MediaBrowserCompat$CustomActionResultReceiver`(modifier)
            if (composer.applier !is component2<*>) {
                component6.IconCompatParcelizer()
            }
            composer.startReusableNode()
            // A new node is built from the factory only on first insertion; on recomposition the
            // existing node is reused and only its properties are updated below.
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            val updater = setMenuItemBgColor.RemoteActionCompatParcelizer(composer)
            setMenuItemBgColor.RemoteActionCompatParcelizer(updater, measurePolicy, FileEntity.write_4.RemoteActionCompatParcelizer())
            setMenuItemBgColor.RemoteActionCompatParcelizer(updater, localMap, FileEntity.write_4.`MediaBrowserCompat$MediaItem`())
            val setKeyHash: Function2<FileEntity, Int, Unit> = FileEntity.write_4.read()
            // The key hash is written only on insertion or when it differs from the remembered
            // value, so an unchanged recomposition does not apply it again.
            if (updater.inserting || updater.rememberedValue() != compositeKeyHash) {
                updater.updateRememberedValue(compositeKeyHash)
                updater.apply(compositeKeyHash, setKeyHash) }
            materializer.invoke(setDrawerContent.`MediaBrowserCompat$CustomActionResultReceiver`(setDrawerContent.IconCompatParcelizer(composer)), composer, 0)
            composer.startReplaceableGroup(2058660585)
            // The tint lambda reads the theme's warning color inside its own replaceable group.
            IconViews.Icon(IconSource.Resource(com.dradenia.locus.core.R.drawable.ic_exclamation_circle, { composer2: Composer, _: Int ->
                composer2.startReplaceableGroup(783764604)
                val color = AppTheme.colors(composer2, AppTheme.`$stable`).warning
                composer2.endReplaceableGroup()
                color
            }, null, 4, null), null, null, null, composer, IconSource.Resource.`$stable`, 14)
            isRound.`MediaBrowserCompat$CustomActionResultReceiver`(isVisible.`MediaBrowserCompat$ItemReceiver`(Modifier, setFitBars.IconCompatParcelizer(16.0f)), composer, 6)
            TextViews.Text(UiText.Resource(com.dradenia.locus.core.gis.R.string.changing_style_mode_message), 0L, setPinchZoom.`MediaBrowserCompat$CustomActionResultReceiver`(14), null, null, 0L, null, 0L, 0, 0, null, null, composer, UiText.Resource.`$stable` or 0x180, 0, 4090)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    } as Function3<setNestedScrollingEnabled, Composer, Int, Unit>
}
