/*
 * Two functions draw a full-width horizontal rule inside the UiComposer group protocol. Ruler
 * paints a line through a remembered canvas block, and RulerScaled lays out a box filled with the
 * colour, drawing a hairline as exactly one pixel. Each builds a dirty mask from the changed and
 * defaults bitmasks, skips when nothing changed, fills in defaulted arguments and draws. It then
 * registers a restart lambda that re-runs it with the resolved values.
 */
package o

/**
 * Draws a horizontal line of the given thickness and color over the whole width of the element.
 */
@Suppress("UNCHECKED_CAST")
fun Ruler(
    modifier: ElementModifier,
    maxHeight: Float,
    unit: Long,
    composer: UiComposer,
    changed: Int,
    defaults: Int,
) {
    var resolvedModifier = modifier
    var resolvedHeight = maxHeight
    var resolvedUnit = unit
    val composer1 = composer.beginRestartGroup(75144485)

    // collect flags of parameters that changed since the last composition
    val modifierDefault = defaults and 1
    // The dirty mask holds two bits per parameter: 2 or 16 or 128 means the parameter is
    // unchanged, and 4 or 32 or 256 means it changed; bits 1, 2 and 4 of defaults mark the
    // modifier, height and colour as omitted.
    var dirty: Int
    if (modifierDefault != 0) {
        dirty = changed or 6
    } else if ((changed and 0xe) == 0) {
        dirty = (if (composer1.hasChanged(resolvedModifier)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    val heightDefault = defaults and 2
    if (heightDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composer1.hasChanged(resolvedHeight)) 32 else 16)
    }

    // skip drawing when nothing changed
    if (((if ((changed and 0x380) == 0) dirty or (if ((defaults and 4) == 0 && composer1.hasChanged(resolvedUnit)) 256 else 128) else dirty) and 0x2db) == 146
        && composer1.isSkipping()
    ) {
        composer1.skipToEnd()
    } else {
        composer1.beginDefaults()
        // Bit 1 of changed comes from the restart lambda below; when the defaults are still valid,
        // the values passed back in are kept and not resolved again.
        if ((changed and 1) != 0 && !composer1.defaultsInvalid()) {
            composer1.skipToEnd()
            val unitDefault = defaults and 4
        } else {
            if (modifierDefault != 0) {
                resolvedModifier = ElementModifier
            }
            if (heightDefault != 0) {
                // An omitted height falls back to Timing.thickness(), and an omitted colour to
                // Timing.color.
                resolvedHeight = Timing.thickness()
            }
            if ((defaults and 4) != 0) {
                resolvedUnit = Timing.color(composer1, 6)
            }
        }
        composer1.endDefaults()
        // The element fills the available width and takes the resolved height as its extent.
        val sizedModifier = resolvedModifier.fillMax().extent(resolvedHeight)
        val boxedHeight = DimensionValue.box(resolvedHeight)
        val boxedUnit = ColorValue.box(resolvedUnit)

        // remember the drawing block as long as height and color stay the same
        composer1.beginReplaceableGroup(511388516)
        val heightChanged = composer1.hasChanged(boxedHeight)
        val unitChanged = composer1.hasChanged(boxedUnit)
        var onDraw = composer1.rememberedValue()
        // The draw block is rebuilt only when the height or colour changed, or when nothing has
        // been stored yet, so redraws with equal values reuse the same lambda.
        if (heightChanged or unitChanged || onDraw === UiComposer.empty()) {
            val height = resolvedHeight
            val lineColor = resolvedUnit
            // The stroke is centred vertically: a 2-unit height that dpToPx turns into 4 px gives
            // a 4 px stroke at y = 2 px, running from x = 0 to the canvas width.
            onDraw = { scope: PaintScope ->
                val strokeWidth = scope.dpToPx(height)
                val start = PackedPoint.of(0.0f, scope.dpToPx(height) / 2.0f)
                val end = PackedPoint.of(PackedSize.width(scope.size()), scope.dpToPx(height) / 2.0f)
                scope.line(lineColor, start, end, strokeWidth)
            }
            composer1.updateRememberedValue(onDraw)
        }
        composer1.endReplaceableGroup()
        CanvasElement.draw(sizedModifier, onDraw as (PaintScope) -> Unit, composer1, 0)
        Tracing.endEvent()
    }
    val finalModifier = resolvedModifier
    val finalHeight = resolvedHeight
    val finalUnit = resolvedUnit
    // endRestartGroup returns null when there is nothing to restart; otherwise the lambda
    // re-enters with the same defaults and changed | 1.
    val scope = composer1.endRestartGroup()
    if (scope != null) {
        scope.updateScope { nextComposer: UiComposer, _: Int ->
            Ruler(finalModifier, finalHeight, finalUnit, nextComposer, ChangedFlags.update(changed or 1), defaults)
        }
    }
}

/**
 * Draws a box filled with the given color; hairline thickness is converted to a single pixel.
 */
fun RulerScaled(
    modifier: ElementModifier,
    maxHeight: Float,
    unit: Long,
    composer: UiComposer,
    changed: Int,
    defaults: Int,
) {
    var resolvedModifier = modifier
    var resolvedHeight = maxHeight
    var resolvedUnit = unit
    // Follows the same dirty-flag, skip and default rules as Ruler; only the drawing step differs.
    val composer1 = composer.beginRestartGroup(1562471785)

    // collect flags of parameters that changed since the last composition
    val modifierDefault = defaults and 1
    var dirty: Int
    if (modifierDefault != 0) {
        dirty = changed or 6
    } else if ((changed and 0xe) == 0) {
        dirty = (if (composer1.hasChanged(resolvedModifier)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    val heightDefault = defaults and 2
    if (heightDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composer1.hasChanged(resolvedHeight)) 32 else 16)
    }

    // skip drawing when nothing changed
    if (((if ((changed and 0x380) == 0) dirty or (if ((defaults and 4) == 0 && composer1.hasChanged(resolvedUnit)) 256 else 128) else dirty) and 0x2db) == 146
        && composer1.isSkipping()
    ) {
        composer1.skipToEnd()
    } else {
        composer1.beginDefaults()
        if ((changed and 1) != 0 && !composer1.defaultsInvalid()) {
            composer1.skipToEnd()
            val unitDefault = defaults and 4
        } else {
            if (modifierDefault != 0) {
                resolvedModifier = ElementModifier
            }
            if (heightDefault != 0) {
                resolvedHeight = Timing.thickness()
            }
            if ((defaults and 4) != 0) {
                resolvedUnit = Timing.color(composer1, 6)
            }
        }
        composer1.endDefaults()
        composer1.beginReplaceableGroup(1232937226)
        // A hairline height is replaced by 1/density, so at density 3 it becomes 0.333, which is
        // one physical pixel.
        val ppi = if (DimensionValue.equalsValue(resolvedHeight, DimensionValue.hairline())) {
            DimensionValue.of(1.0f / (composer1.consume(DensityLocals.localDensity()) as ScreenDensity).density())
        } else {
            resolvedHeight
        }
        composer1.endReplaceableGroup()
        // The colour is applied as the box background rather than painted, so no draw block is
        // remembered here.
        BoxElement.layout(resolvedModifier.fillMax().extent(ppi).withBackground(resolvedUnit), composer1, 0)
        Tracing.endEvent()
    }
    val finalModifier = resolvedModifier
    val finalHeight = resolvedHeight
    val finalUnit = resolvedUnit
    // Re-registers RulerScaled with its resolved values, just as Ruler does.
    val scope = composer1.endRestartGroup()
    if (scope != null) {
        scope.updateScope { nextComposer: UiComposer, _: Int ->
            RulerScaled(finalModifier, finalHeight, finalUnit, nextComposer, ChangedFlags.update(changed or 1), defaults)
        }
    }
}
