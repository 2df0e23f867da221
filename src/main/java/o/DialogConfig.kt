package o

import androidx.compose.runtime.Composable

/**
 * How a [BaseComposeDialog] is shown.
 */
object DialogConfig {

    sealed class Type {

        /** A plain dialog. */
        object Dialog : Type()

        /** A sheet at the bottom of the screen, [expanded] at once; it keeps out of [insets]. */
        class BottomSheet(val expanded: Boolean, val insets: @Composable () -> Any? = { null }) : Type()
    }

    /** How a store dialog fragment is shown: as a dialog or over the whole screen. */
    enum class Mode { DIALOG, FULLSCREEN }
}
