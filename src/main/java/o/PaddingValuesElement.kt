/*
 * Builds border modifiers and the drawing and path helpers behind them, with each public function
 * passing straight to a private helper or to borderBrush. borderColor wraps the color in SolidFill
 * and borderStroke reads width and brush from the stroke element; both end in borderBrush, which
 * appends a BorderModifierNodeElement to the given modifier. Border paths are a rounded rectangle,
 * optionally combined with a copy inset by the stroke width.
 */
@file:JvmName("PaddingValuesElement")

package o

import androidx.compose.foundation.BorderModifierNodeElement

fun createBorderPath(path: DrawPath, rect: RoundedRect, strokeWidth: Float, fillArea: Boolean): DrawPath =
    buildBorderPath(path, rect, strokeWidth, fillArea)

fun shrinkRadius(radius: Long, inset: Float): Long = insetSize(radius, inset)

fun drawContentOnly(scope: DrawCacheScope): DrawOutcome = onlyContentDrawing(scope)

fun drawRectBorder(
    scope: DrawCacheScope,
    nestedClip: PaintBrush,
    topLeft: Long,
    size: Long,
    drawContent: Boolean,
    strokeWidth: Float
): DrawOutcome = rectBorderDrawing(
    scope,
    nestedClip,
    topLeft,
    size,
    drawContent,
    strokeWidth
)

fun borderStroke(
    modifier: UiModifier,
    stroke: OffsetElement,
    shape: OutlineShape
): UiModifier = borderBrush(
    modifier,
    stroke.width(),
    stroke.brush(),
    shape
)

fun borderColor(modifier: UiModifier, width: Float, color: Long, shape: OutlineShape): UiModifier = borderBrush(
    modifier,
    width,
    SolidFill(color),
    shape
)

fun borderBrush(
    modifier: UiModifier,
    width: Float,
    brush: PaintBrush,
    shape: OutlineShape
): UiModifier {
    return modifier.then(BorderModifierNodeElement(width, brush, shape))
}

private fun onlyContentDrawing(scope: DrawCacheScope): DrawOutcome = scope.onDraw { it.drawContent() }

private fun rectBorderDrawing(
    scope: DrawCacheScope,
    nestedClip: PaintBrush,
    topLeft: Long,
    size: Long,
    drawContent: Boolean,
    strokeWidth: Float
): DrawOutcome {
    // With drawContent set, the rectangle spans the whole scope from the origin and is filled;
    // otherwise it uses the given topLeft and size and is stroked at strokeWidth.
    val rectTopLeft = if (drawContent) Offsets.Companion.zero() else topLeft
    val rectSize = if (drawContent) scope.size() else size
    val style = if (drawContent) DrawFill else StrokeStyle(strokeWidth)
    // Content is drawn first, so the rectangle is painted on top of it.
    return scope.onDraw {
        it.drawContent()
        it.drawRect(nestedClip, rectTopLeft, rectSize, style = style)
    }
}

private fun buildBorderPath(path: DrawPath, rect: RoundedRect, strokeWidth: Float, fillArea: Boolean): DrawPath {
    // The passed path is reused: its previous contents are discarded and the same object is
    // returned.
    path.reset()
    path.addRoundedRect(rect)
    if (!fillArea) {
        // Only when fillArea is false is an inner rounded rectangle, inset by strokeWidth, built
        // and combined with the outer one using the operation from difference().
        val newBrush = PathFactory.createPath()
        newBrush.addRoundedRect(insetRect(strokeWidth, rect))
        path.combine(
            path,
            newBrush,
            ValidatePurchaseResponse.Companion.difference()
        )
    }
    return path
}

/**
 * Left and top are set to inset itself, while right and bottom are pulled in from the rectangle's
 * edges; each corner radius shrinks by the same amount.
 */
private fun insetRect(inset: Float, rect: RoundedRect): RoundedRect = RoundedRect(
    inset,
    inset,
    rect.right() - inset,
    rect.bottom() - inset,
    insetSize(rect.firstCornerRadius(), inset),
    insetSize(rect.secondCornerRadius(), inset),
    insetSize(rect.thirdCornerRadius(), inset),
    insetSize(rect.fourthCornerRadius(), inset)
)

/**
 * Each radius axis is reduced by inset and clamped at zero, so x 10 with inset 4 gives 6, while x
 * 3 with inset 4 gives 0.
 */
private fun insetSize(radius: Long, inset: Float): Long = RadiusFactory.create(
    maxOf(0.0f, RadiusValues.getX(radius) - inset),
    maxOf(0.0f, RadiusValues.getY(radius) - inset)
)
