/*
 * Draws a geometry preview into a canvas and takes styles from the list by their class. A point
 * draws a marker outline that is filled and then stroked. A line draws a horizontal stroke across
 * the middle, with optional border strokes above and below it. A polygon draws a fixed
 * four-cornered path that is filled and then stroked. The drawing sits inside a restart group, so
 * the composer can run it again with the same arguments.
 */
package o

import kotlin.math.max
import kotlin.math.min

// Draws a small preview of the given geometry type with the last matching style from the list.
fun GeometryPreview(
    geometryType: Geometry.Type,
    coordinates: List<GeometryStyle>?,
    defined: UiModifier?,
    composer: UiComposer,
    i: Int,
    i2: Int
) {
    // Opens the group that endRestartGroup closes after the canvas has been set up.
    val restartComposer = composer.startRestartGroup(719925091)
    // When bit 4 of i2 is set, the passed modifier is ignored. The value chosen here is also the
    // one handed back on restart.
    val modifier = if ((i2 and 4) != 0) UiModifier.None else defined
    AnimateItemElement.drawCanvas(ModifierExtensions.decorate(modifier), draw@{ scope: VoucherDetail ->
        if (coordinates == null) {
            return@draw
        }
        when (geometryType) {
            Geometry.Type.POINT, Geometry.Type.MULTIPOINT -> {
                // The list must hold at least one element of this class, or last() throws. When
                // there are several, the last one is used.
                val point = coordinates.filterIsInstance<o.IllegalAccessException>().last()
                val shape = o.ClassNotFoundException(point.marker().symbol())
                val size = scope.size()
                val halfHeight = UserProfileDto.height(size) / 2.0f
                // The outline size is the smaller of half the height and the converted marker
                // size. For example, height 40 with a converted size of 30 gives 20.
                val markerSize = resolveSize(point.marker().size())
                val path = PathFactory.pathOf(shape.outline(min(halfHeight, markerSize)))
                // Moves the outline to the centre of the canvas.
                path.translate(OffsetValues.of(UserProfileDto.width(size) / 2.0f, UserProfileDto.height(size) / 2.0f))
                scope.drawPath(path, ColorValues.pack(point.marker().symbol().fill().color()))
                val strokeColor = ColorValues.pack(point.marker().symbol().stroke().color())
                val strokeWidth = resolveSize(point.marker().symbol().stroke().width())
                scope.drawPath(path, strokeColor, style = StrokeStyle(strokeWidth))
            }
            Geometry.Type.LINESTRING, Geometry.Type.MULTILINESTRING -> {
                // The first line style draws the main stroke. If none is present, first() throws.
                val line = coordinates.filterIsInstance<LineSymbolizer>().first()
                // A second line style, when present, is drawn as the border on both sides of the line.
                val border = coordinates.filterIsInstance<LineSymbolizer>()
                    .takeIf { it.size == 2 }
                    ?.last()
                val size = scope.size()
                val width = UserProfileDto.width(size)
                val height = UserProfileDto.height(size)
                val color = ColorValues.pack(line.stroke().color())
                val start = OffsetValues.of(0.0f, height / 2.0f)
                val end = OffsetValues.of(width, height / 2.0f)
                // The main stroke is never wider than the canvas is tall.
                val lineWidth = min(line.stroke().width(), height)
                val pattern = line.stroke().dashPattern().takeIf { it.isNotEmpty() }
                // Dash lengths are multiples of the stroke width. For example, pattern [2, 1] with
                // width 3 gives [6, 3].
                val pathEffect = pattern?.let { dashes ->
                    PurchasePremiumLcResponse.dashed(dashes.map { it * line.stroke().width() }.toFloatArray())
                }
                scope.drawLine(color, start, end, lineWidth, pathEffect = pathEffect)
                if (border != null) {
                    // The border strokes sit at the main stroke's upper and lower edges and are
                    // clamped inside the canvas. For example, height 20 and width 4 put them at y
                    // 8 and y 12. The border position uses the uncapped stroke width.
                    scope.drawLine(
                        ColorValues.pack(border.stroke().color()),
                        OffsetValues.of(0.0f, max(0.0f, height / 2.0f - line.stroke().width() / 2.0f)),
                        OffsetValues.of(width, max(0.0f, height / 2.0f - line.stroke().width() / 2.0f)),
                        border.stroke().width()
                    )
                    scope.drawLine(
                        ColorValues.pack(border.stroke().color()),
                        OffsetValues.of(0.0f, min(height / 2.0f + line.stroke().width() / 2.0f, height)),
                        OffsetValues.of(width, min(height / 2.0f + line.stroke().width() / 2.0f, height)),
                        border.stroke().width()
                    )
                }
            }
            Geometry.Type.POLYGON, Geometry.Type.MULTIPOLYGON -> {
                // The last polygon style is used; an empty match throws.
                val polygon = coordinates.filterIsInstance<o.IllegalArgumentException>().last()
                val path = PathFactory.emptyPath()
                val size = scope.size()
                val width = UserProfileDto.width(size)
                val height = UserProfileDto.height(size)
                // On a 100 by 100 canvas the corners are (20,20), (80,25), (75,75) and (25,80).
                // After closing back to the start, the path repeats the first edge.
                path.moveTo(width / 5.0f, height / 5.0f)
                path.lineTo(width / 5.0f * 4.0f, height / 4.0f)
                path.lineTo(width / 4.0f * 3.0f, height / 4.0f * 3.0f)
                path.lineTo(width / 4.0f, height / 5.0f * 4.0f)
                path.lineTo(width / 5.0f, height / 5.0f)
                path.lineTo(width / 5.0f * 4.0f, height / 4.0f)
                scope.drawPath(path, ColorValues.pack(polygon.fill().color()))
                val strokeColor = ColorValues.pack(polygon.stroke().color())
                val strokeWidth = polygon.stroke().width()
                val pattern = polygon.stroke().dashPattern().takeIf { it.isNotEmpty() }
                val pathEffect = pattern?.let { dashes ->
                    PurchasePremiumLcResponse.dashed(dashes.map { it * polygon.stroke().width() }.toFloatArray())
                }
                // The same path is stroked over its fill, dashed when the pattern is not empty.
                scope.drawPath(path, strokeColor, style = StrokeStyle(strokeWidth, pathEffect = pathEffect))
            }
            else -> Unit
        }
    }, restartComposer, 0)
    // Runs this function again with the same arguments when its scope has to be redrawn.
    restartComposer.endRestartGroup()?.updateScope { composer2: UiComposer, _: Int ->
        GeometryPreview(geometryType, coordinates, modifier, composer2, RecomposeFlags.updateChangedFlags(i or 1), i2)
    }
}

// The size conversion is looked up by name at run time; a failure inside it is rethrown as its cause.
private fun resolveSize(value: Float): Float {
    try {
        return Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, value) as Float
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}
