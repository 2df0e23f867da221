package o

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable

/**
 * Window insets a screen keeps out of.
 */
object ScreenStyle {

    @Composable
    fun current(): WindowInsets = WindowInsets.systemBars
}
