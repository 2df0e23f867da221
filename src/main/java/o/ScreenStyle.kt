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

    /** Header of a screen ([BaseScreen.getHeader]). */
    open class Header {
        /** The screen keeps out of the window's [version] insets while [insets] is set. */
        class Default(val insets: Boolean, val version: @Composable () -> WindowInsets) : Header()
    }

    /** Options of a screen's look ([BaseComposeFragment.screenOptions]). */
    open class Options {
        /** The app's usual look. */
        class Default : Options()
    }
}
