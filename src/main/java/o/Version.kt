package o

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable

/**
 * Window insets of the current screen, which sheets and screens keep out of.
 */
object Version {

    @Composable
    fun current(): WindowInsets = WindowInsets.systemBars
}
