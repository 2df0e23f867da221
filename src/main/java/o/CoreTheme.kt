package o

import androidx.compose.ui.graphics.Color
import com.dradenia.android.library.core.R

/**
 * Color scheme that uses the core primary colors for both the light and the dark colors.
 */
class CoreTheme : ColorSchemeBase() {
    override fun lightColors() = colors

    private val colors = Colors(
        primary = Color(ResourceColors.get(R.color.color_primary)),
        onPrimary = Color(ResourceColors.get(R.color.color_on_primary)),
        secondary = Color(ResourceColors.get(R.color.color_primary)),
        onSecondary = Color(ResourceColors.get(R.color.color_on_primary)),
    )

    override fun darkColors() = darkColorsField

    /**
     * Must stay below colors. Initializers run in declaration order, so this would read an unset
     * field if moved above.
     */
    private val darkColorsField = lightColors()

    override fun theme() = themeLazy.value

    /**
     * The theme is built once, on first access.
     */
    private val themeLazy = lazy { createTheme() }
}
