package app

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/** Return `true` if ui is in night mode */
@Composable
fun isNightMode(): Boolean {
    val configuration = LocalConfiguration.current
    // Only the night bits of uiMode are compared; other mode flags are masked off.
    return configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
