/*
 * Groups the large button's design values: colour roles, a 96 by 96 Dp container with an extra
 * large corner shape, and elevations for each interaction state taken from ElevationTokens. Only
 * dimension36 is visible outside the object.
 */
package o

import androidx.compose.ui.unit.Dp

internal object LargeButtonTokens {
    private val containerColor = ThemeColors.Role.PrimaryContainer
    private val containerElevation = ElevationTokens.elevation
    private val containerHeight = Dp(96.0f)
    private val containerShape = CornerShape.CornerExtraLarge
    private val containerWidth = Dp(96.0f)
    private val focusElevation = ElevationTokens.elevation
    private val focusIconColor = ThemeColors.Role.OnPrimaryContainer
    private val hoverElevation = ElevationTokens.elevation1
    private val hoverIconColor = ThemeColors.Role.OnPrimaryContainer
    private val iconColor = ThemeColors.Role.OnPrimaryContainer

    val dimension36 = Dp(36.0f)

    /**
     * The lowered variants use the 1 and 3 Dp steps where the regular states use 6 and 8.
     */
    private val loweredElevation = ElevationTokens.corner
    private val loweredFocusElevation = ElevationTokens.corner
    private val loweredHoverElevation = ElevationTokens.size
    private val loweredPressedElevation = ElevationTokens.corner
    private val pressedElevation = ElevationTokens.elevation
    private val pressedIconColor = ThemeColors.Role.OnPrimaryContainer
}
