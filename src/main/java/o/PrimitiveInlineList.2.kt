/*
 * Draws parts of a weather event with Compose runtime calls: an icon column, a column of wind,
 * rain and snow rows, and the wind row itself. Each function opens a restart group, builds one
 * layout node (a column or a row) from a measure policy, an updater and a modifier materializer,
 * emits its children, and then closes its groups in reverse order. Each one also registers a
 * lambda that calls the same function again when its scope must recompose.
 * drawWindArrowWithModifier resolves the text style and modifier once, then passes that style to
 * drawWindRow, drawRainRow and drawSnowRow. Every start call needs a matching end call, or the
 * composer's group stack falls out of step.
 */
package o

import com.dradenia.android.library.weather.api.domain.model.Event

class PrimitiveInlineList : PrimitiveFactory() {

    companion object

    // Weather icon of the event, centered in a fixed-width column.
    private fun drawWindIcon(event: Event, composer: Composer, changed: Int) {
        val composer = composer.startRestartGroup(957429540)
        // The column is 60 dp wide after 8 dp of padding on each side, so the 60 dp tall image is
        // centered in it.
        val modifier = Sizes.width(Padding.symmetric(Modifier, horizontal = Dp(8.0f)), Dp(60.0f))
        val alignment = Alignment.centerHorizontally()
        composer.startReplaceableGroup(-483455358)
        val measurePolicy = ColumnLayout.measurePolicy(Arrangement.top(), alignment, composer, 48)
        composer.startReplaceableGroup(-1323940314)
        val keyHash = Composables.currentCompositeKeyHash(composer, 0)
        val localScope = composer.currentCompositionLocalScope()
        val factory = FileEntity.nodeFactory()
        val materializer = Layouts.modifierMaterializerOf(modifier)
        if (composer.applier !is Applier<*>) {
            Composables.invalidApplier()
        }
        composer.startReusableNode()
        // A new node is created only while the composer is inserting; on later passes the existing
        // node is reused.
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        val updater = Updater.create(composer)
        Updater.set(updater, measurePolicy, FileEntity.setMeasurePolicy())
        Updater.set(updater, localScope, FileEntity.setCompositionLocals())
        val setKeyHash = FileEntity.setCompositeKeyHash()
        // The composite key hash is applied only on first insertion or when it differs from the
        // remembered value, which avoids a redundant node update on each pass.
        if (updater.inserting || updater.rememberedValue() != keyHash) {
            updater.updateRememberedValue(keyHash)
            updater.apply(keyHash, setKeyHash)
        }
        materializer(SkippableUpdater.box(SkippableUpdater.create(composer)), composer, 0)
        composer.startReplaceableGroup(2058660585)
        val columnScope = ColumnScopeInstance
        // The image is scaled to fit a 60 dp height, keeping the column the same height for each
        // event icon.
        Images.image(
            ImageSource.Resource(event.icon),
            ImageSizeMode.UNSPECIFIED,
            ImageScale.fit(),
            Sizes.height(Modifier, Dp(60.0f)),
            composer,
            ImageSource.Resource.stable or 0xdb0,
            0
        )
        // These end calls close, in reverse order, the groups and the node opened above; removing
        // or reordering one unbalances the composer.
        composer.endReplaceableGroup()
        composer.endGroup()
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        val endRestartGroup = composer.endRestartGroup()
        // A non-null scope means this call can be recomposed alone; the lambda replays it with the
        // same event and with changed or 1.
        if (endRestartGroup != null) {
            endRestartGroup.updateScope { composer3, _ ->
                drawWindIcon(event, composer3, RecomposeFlags.updateChangedFlags(changed or 1))
            }
        }
    }

    // Wind row, then the rain row and the snow row when the event has such precipitation.
    private fun drawWindArrowWithModifier(
        event: Event,
        textStyle: DeleteFileRequestErrorException,
        modifier: Modifier,
        composer: Composer,
        changed: Int,
        defaults: Int
    ) {
        var textStyle = textStyle
        var modifier = modifier
        val composer = composer.startRestartGroup(-1248462783)
        val dirty: Int
        // Bit 2 of defaults means the caller passed no text style, so the style is read from the
        // local text style and the 0x70 bits of changed that track that parameter are cleared.
        if ((defaults and 2) != 0) {
            textStyle = composer.consume(PurchaseResponse.localTextStyle())
            dirty = changed and 0x70.inv()
        } else {
            dirty = changed
        }
        // Bit 4 of defaults means no modifier was given, and the plain Modifier is used.
        if ((defaults and 4) != 0) {
            modifier = Modifier
        }
        // The flag is true only when the style equals the theme's default style; StyleModifier
        // receives it when the column modifier is composed.
        val usesThemeStyle = textStyle == AppTheme.typography(composer, AppTheme.stable).defaultStyle()
        val columnModifier = ComposedModifiers.composed(modifier, factory = StyleModifier(usesThemeStyle))
        composer.startReplaceableGroup(-483455358)
        val measurePolicy = ColumnLayout.measurePolicy(Arrangement.top(), Alignment.start(), composer, 0)
        composer.startReplaceableGroup(-1323940314)
        val keyHash = Composables.currentCompositeKeyHash(composer, 0)
        val localScope = composer.currentCompositionLocalScope()
        val factory = FileEntity.nodeFactory()
        val materializer = Layouts.modifierMaterializerOf(columnModifier)
        if (composer.applier !is Applier<*>) {
            Composables.invalidApplier()
        }
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        val updater = Updater.create(composer)
        Updater.set(updater, measurePolicy, FileEntity.setMeasurePolicy())
        Updater.set(updater, localScope, FileEntity.setCompositionLocals())
        val setKeyHash = FileEntity.setCompositeKeyHash()
        if (updater.inserting || updater.rememberedValue() != keyHash) {
            updater.updateRememberedValue(keyHash)
            updater.apply(keyHash, setKeyHash)
        }
        materializer(SkippableUpdater.box(SkippableUpdater.create(composer)), composer, 0)
        composer.startReplaceableGroup(2058660585)
        val columnScope = ColumnScopeInstance
        // The child rows receive only the text-style bits of dirty, combined with fixed flags,
        // because the event and composer they get are the same for all three.
        val rowChanged = dirty and 0x70 or 0x208
        drawWindRow(event, textStyle, composer, rowChanged, 0)
        composer.startReplaceableGroup(-469925779)
        // The rain row appears when rain is at least 0.1 or snow is below 1.0. For example, rain 0
        // with snow 0.5 still draws it, while rain 0 with snow 2.0 skips it and draws only the
        // snow row.
        if (event.rainVolume >= 0.1f || event.snowVolume < 1.0f) {
            drawRainRow(event, textStyle, composer, rowChanged, 0)
        }
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(-989223370)
        // Snow of 1.0 or more adds the snow row, so rain 0.5 with snow 1.5 shows wind, rain and
        // snow.
        if (event.snowVolume >= 1.0f) {
            drawSnowRow(event, textStyle, composer, rowChanged, 0)
        }
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        composer.endGroup()
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        val endRestartGroup = composer.endRestartGroup()
        // The replay passes the resolved textStyle and modifier together with the original
        // defaults, so the defaults bits still drive which values are replaced.
        if (endRestartGroup != null) {
            endRestartGroup.updateScope { composer3, _ ->
                drawWindArrowWithModifier(
                    event,
                    textStyle,
                    modifier,
                    composer3,
                    RecomposeFlags.updateChangedFlags(changed or 1),
                    defaults
                )
            }
        }
    }

    // Wind direction arrow, tinted by wind speed, followed by the formatted wind speed.
    fun drawWindRow(
        event: Event,
        textStyle: DeleteFileRequestErrorException,
        composer: Composer,
        changed: Int,
        defaults: Int
    ) {
        val composer = composer.startRestartGroup(-2082368638)
        val dirty: Int
        val style: DeleteFileRequestErrorException
        // The same defaults rule as in drawWindArrowWithModifier: bit 2 takes the style from the
        // local text style and clears the style bits of changed.
        if ((defaults and 2) != 0) {
            style = composer.consume(PurchaseResponse.localTextStyle())
            dirty = changed and 0x70.inv()
        } else {
            style = textStyle
            dirty = changed
        }
        val modifier = Padding.symmetric(Modifier, vertical = Dp(2.0f))
        val alignment = Alignment.centerVertically()
        composer.startReplaceableGroup(693286680)
        val measurePolicy = RowLayout.measurePolicy(Arrangement.start(), alignment, composer, 48)
        composer.startReplaceableGroup(-1323940314)
        val keyHash = Composables.currentCompositeKeyHash(composer, 0)
        val localScope = composer.currentCompositionLocalScope()
        val factory = FileEntity.nodeFactory()
        val materializer = Layouts.modifierMaterializerOf(modifier)
        if (composer.applier !is Applier<*>) {
            Composables.invalidApplier()
        }
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        val updater = Updater.create(composer)
        Updater.set(updater, measurePolicy, FileEntity.setMeasurePolicy())
        Updater.set(updater, localScope, FileEntity.setCompositionLocals())
        val setKeyHash = FileEntity.setCompositeKeyHash()
        if (updater.inserting || updater.rememberedValue() != keyHash) {
            updater.updateRememberedValue(keyHash)
            updater.apply(keyHash, setKeyHash)
        }
        materializer(SkippableUpdater.box(SkippableUpdater.create(composer)), composer, 0)
        composer.startReplaceableGroup(2058660585)
        val rowScope = RowScopeInstance
        // The arrow drawable is tinted before rotation, so its color depends only on wind speed
        // and its angle only on bearing.
        val arrow = CompositeUnion.fromResource(com.dradenia.android.library.weather.R.drawable.ic_small_arrow)
        val windSpeed = event.windSpeed
        // Speeds above 1.0 use the active color; 1.0 or less uses the inactive color.
        val bitmap = arrow.tinted(CompositeList.run { if (windSpeed > 1.0) activeColor() else inactiveColor() }).bitmap()
        // Adding 180 turns the arrow to the opposite of the bearing; a bearing of 90 gives a
        // rotation of 270 degrees.
        val rotated = ContactMap.rotate(bitmap, (event.windBearing + 180.0).toFloat())
        Images.image(
            ImageSource.BitmapImage(rotated),
            null,
            null,
            Sizes.size(Modifier, Dp(20.0f)),
            composer,
            ImageSource.BitmapImage.stable or 0xc00,
            6
        )
        // The value and unit come from the same speed formatter, and speeds above 10.0 are
        // highlighted; exactly 10.0 is not.
        ResourceUtils.text(
            formatWindSpeed(
                DisplayFormatter.speedFormatter().formatValue(event.windSpeed, false),
                DisplayFormatter.speedFormatter().unit(event.windSpeed).toString(),
                highlight = event.windSpeed > 10.0f
            ),
            0L,
            0L,
            null,
            null,
            0L,
            null,
            0L,
            0,
            1,
            style,
            Padding.edges(Modifier, start = Dp(8.0f)),
            composer,
            StyledText.stable or 0x30000000,
            dirty shr 3 and 0xe or 0x30,
            510
        )
        composer.endReplaceableGroup()
        composer.endGroup()
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        val endRestartGroup = composer.endRestartGroup()
        // The replay uses the resolved style, not the original textStyle argument, together with
        // the same defaults.
        if (endRestartGroup != null) {
            endRestartGroup.updateScope { composer3, _ ->
                drawWindRow(event, style, composer3, RecomposeFlags.updateChangedFlags(changed or 1), defaults)
            }
        }
    }
}
