package app

import android.content.res.Configuration
import o.ResourceUtils

/**
 * Theme state of the application.
 */
object ThemeUtils {

    /**
     * The application runs in the dark (night) theme.
     */
    fun isDarkMode(): Boolean {
        val uiMode = ResourceUtils.resources.configuration.uiMode
        return (uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }
}
