package app

import androidx.annotation.ColorInt
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import com.dradenia.android.library.core.R
import androidx.compose.material3.MaterialTheme
import o.ResourceUtils
import java.io.Serializable

/**
 * Colors and icon styles of the system bars.
 */
data class SystemBarsColors(
    /**
     * The color of the status bar.
     */
    @ColorInt val statusBarColor: Int,

    /**
     * The icons of the status bar will appear dark,
     * if it's `true`, otherwise light.
     */
    val statusBarDarkIcons: Boolean = !ThemeUtils.isDarkMode(),

    /**
     * The color of the navigation bar.
     */
    @ColorInt val bottomNavigationBarColor: Int,

    /**
     * The icons of the navigation bar will appear dark,
     * if it's `true`, otherwise light.
     */
    val bottomNavigationBarDarkIcons: Boolean = !ThemeUtils.isDarkMode(),

    /**
     * The navigation bar is translucent,
     * if it's `true`, otherwise solid color.
     */
    val bottomNavigationBarTransparentForGestures: Boolean = true,

    /**
     * The color of the side navigation bar.
     */
    @ColorInt val sideNavigationBarColor: Int = bottomNavigationBarColor,

    /**
     * The icons of the side navigation bar will appear dark,
     * if it's `true`, otherwise light.
     */
    val sideNavigationBarDarkIcons: Boolean = bottomNavigationBarDarkIcons,

) : Serializable {

    /**
     * Property defaults call ThemeUtils.isDarkMode() when an instance is built, not when it is
     * read. Side bar values default to the bottom bar values.
     */
    companion object Factory {
        /**
         * Colors based on the primary container color.
         */
        fun create(): SystemBarsColors {
            val color = ResourceUtils.getColor(R.color.color_primary_container)
            // Luminance above 0.5 means a light background and dark icons. White (1.0) gets dark
            // icons. Exactly 0.5 gets light icons.
            val isLight = Color(color).luminance() > 0.5F
            // Navigation bar icons are always light here, whatever the status bar color is.
            return SystemBarsColors(
                statusBarColor = color,
                statusBarDarkIcons = isLight,
                bottomNavigationBarColor = AppColors.navigationBarColor.toArgb(),
                bottomNavigationBarDarkIcons = false,
                bottomNavigationBarTransparentForGestures = true,
                sideNavigationBarColor = AppColors.navigationBarColor.toArgb(),
                sideNavigationBarDarkIcons = false
            )
        }

        /**
         * Colors based on the color scheme of the current theme.
         */
        @Composable
        fun readFrom(): SystemBarsColors {
            // The bottom bar uses systemBarColor while the side bar uses navigationBarColor with
            // light icons. The bottom bar is solid, not translucent for gestures.
            return SystemBarsColors(
                statusBarColor = MaterialTheme.colorScheme
                    .primaryContainer.toArgb(),
                statusBarDarkIcons = MaterialTheme.colorScheme
                    .primaryContainer.luminance() > 0.5F,
                bottomNavigationBarColor = AppColors.systemBarColor.toArgb(),
                bottomNavigationBarDarkIcons = !isSystemInDarkTheme(),
                bottomNavigationBarTransparentForGestures = false,
                sideNavigationBarColor = AppColors.navigationBarColor.toArgb(),
                sideNavigationBarDarkIcons = false
            )
        }

        /**
         * Colors following the system dark theme setting.
         */
        @Composable
        fun writeFrom(): SystemBarsColors {
            // All bars share one color and follow the system dark theme. Translucency keeps its
            // default of `true`. Being @Composable, this must be called from composition.
            return SystemBarsColors(
                statusBarColor = AppColors.systemBarColor.toArgb(),
                statusBarDarkIcons = !isSystemInDarkTheme(),
                bottomNavigationBarColor = AppColors.systemBarColor.toArgb(),
                bottomNavigationBarDarkIcons = !isSystemInDarkTheme(),
                sideNavigationBarColor = AppColors.systemBarColor.toArgb(),
                sideNavigationBarDarkIcons = !isSystemInDarkTheme()
            )
        }
    }
}
