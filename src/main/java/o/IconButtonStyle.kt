/*
 * Fixed styling constants for icon buttons: color roles for text, actions and surface, plus a 20
 * dp icon inside a 40 dp button.
 */
package o

import androidx.compose.ui.unit.Dp

object IconButtonStyle {
    val titleColor = ColorRole.OnSurface
    val subtitleColor = ColorRole.OnSurface
    val iconSize = Dp(20f)
    private val labelColor = ColorRole.Primary
    private val accentColor = ColorRole.Primary
    val actionColor = ColorRole.Primary
    private val linkColor = ColorRole.Primary
    val buttonSize = Dp(40f)
    private val hintColor = ColorRole.OnSurface
    private val errorColor = ColorRole.OnSurface
    /**
     * Only the surface uses the OnSurfaceVariant role.
     */
    val surfaceColor = ColorRole.OnSurfaceVariant
    private val dividerColor = ColorRole.OnSurface
}
