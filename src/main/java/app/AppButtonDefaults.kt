/*
 * Supplies default shapes, elevations and colors for primary and secondary buttons, each read from
 * that variant's token object. The elevation builders bundle six state elevations into
 * ElevationValues, and the color builders build AppButtonColors. All members are composable
 * because the color defaults read theme values, through contentColorFor and AppTheme.colors.
 */
package app

import androidx.compose.runtime.Composable

/**
 * Color defaults are evaluated in parameter order, so later ones follow earlier arguments. Passing
 * only containerColor = X gives contentColor = contentColorFor(X) and disabledContentColor = that
 * color at alpha 0.38. The disabled container is the token color at alpha 0.38 composited over the
 * theme surface color at the token disabled elevation, so it reflects the surface instead of being
 * simply translucent. Overriding contentColor also changes the disabled content default, but not
 * the disabled container.
 */
object AppButtonDefaults {

    /**
     * Shape of the primary button.
     */
    @Composable
    fun primaryShape(): Shape = PrimaryButtonTokens.containerShape.toShape()

    /**
     * Shape of the secondary button.
     */
    @Composable
    fun secondaryShape(): Shape = SecondaryButtonTokens.containerShape.toShape()

    /**
     * Elevations of the primary button. Defaults follow [PrimaryButtonTokens].
     */
    @Composable
    fun primaryElevation(
        defaultElevation: Float = PrimaryButtonTokens.elevation,
        pressedElevation: Float = PrimaryButtonTokens.pressedElevation,
        focusedElevation: Float = PrimaryButtonTokens.focusedElevation,
        hoveredElevation: Float = PrimaryButtonTokens.hoveredElevation,
        draggedElevation: Float = PrimaryButtonTokens.draggedElevation,
        disabledElevation: Float = PrimaryButtonTokens.disabledElevation,
    ) = ElevationValues(defaultElevation, pressedElevation, focusedElevation, hoveredElevation,
        draggedElevation, disabledElevation)

    /**
     * Elevations of the secondary button. Defaults follow [SecondaryButtonTokens].
     */
    @Composable
    fun secondaryElevation(
        defaultElevation: Float = SecondaryButtonTokens.elevation,
        pressedElevation: Float = SecondaryButtonTokens.pressedElevation,
        focusedElevation: Float = SecondaryButtonTokens.focusedElevation,
        hoveredElevation: Float = SecondaryButtonTokens.hoveredElevation,
        draggedElevation: Float = SecondaryButtonTokens.draggedElevation,
        disabledElevation: Float = SecondaryButtonTokens.disabledElevation,
    ) = ElevationValues(defaultElevation, pressedElevation, focusedElevation, hoveredElevation,
        draggedElevation, disabledElevation)

    /**
     * Colors of the primary button.
     * Disabled container is drawn over the surface at the disabled elevation.
     */
    @Composable
    fun primaryColors(
        containerColor: Color = PrimaryButtonTokens.containerColor.toColor(),
        contentColor: Color = contentColorFor(containerColor),
        disabledContainerColor: Color = PrimaryButtonTokens.disabledContainerColor.toColor()
            .copy(alpha = 0.38f)
            .compositeOver(AppTheme.colors.surfaceColorAtElevation(PrimaryButtonTokens.disabledElevation)),
        disabledContentColor: Color = contentColor.copy(alpha = 0.38f),
    ) = AppButtonColors(containerColor, contentColor, disabledContainerColor, disabledContentColor)

    /**
     * Colors of the secondary button.
     * Disabled container is drawn over the surface at the disabled elevation.
     */
    @Composable
    fun secondaryColors(
        containerColor: Color = SecondaryButtonTokens.containerColor.toColor(),
        contentColor: Color = contentColorFor(containerColor),
        disabledContainerColor: Color = SecondaryButtonTokens.disabledContainerColor.toColor()
            .copy(alpha = 0.38f)
            .compositeOver(AppTheme.colors.surfaceColorAtElevation(SecondaryButtonTokens.disabledElevation)),
        disabledContentColor: Color = contentColor.copy(alpha = 0.38f),
    ) = AppButtonColors(containerColor, contentColor, disabledContainerColor, disabledContentColor)
}
