package o

import androidx.compose.runtime.Composable

/**
 * Layout parameters of a [ComposeFragment].
 */
object ScreenParams {

    sealed class Layout {

        /** Usual screen. */
        object Default : Layout()

        /** Screen drawn [fullScreen] or not, keeping out of [insets]. */
        class Custom(val fullScreen: Boolean, val insets: @Composable () -> Any? = { null }) : Layout()
    }
}
