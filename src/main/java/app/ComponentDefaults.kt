package app

import androidx.compose.ui.unit.Dp
import o.CornerShape
import o.ThemeColors

/**
 * Default values shared by components.
 */
internal object ComponentDefaults {

    // default primary color
    val primaryColor: ThemeColors.Role = ThemeColors.Role.Primary

    private val tertiaryContainer: ThemeColors.Role = ThemeColors.Role.TertiaryContainer

    private val primary: ThemeColors.Role = ThemeColors.Role.Primary

    private val tertiary: ThemeColors.Role = ThemeColors.Role.Tertiary

    private val primaryContainer: ThemeColors.Role = ThemeColors.Role.PrimaryContainer

    /**
     * Default corner shape.
     */
    private val cornerShape = CornerShape.CornerNone

    /**
     * Default stroke width.
     */
    val strokeWidth = Dp(4f)

    /**
     * Default height.
     */
    val height = Dp(48f)
}
