package o

import androidx.compose.ui.Modifier

interface GestureInsets {
    /**
     * Implementations map x to a new Modifier using y and the insets flag.
     */
    fun transform(x: Modifier, y: Float, insets: Boolean): Modifier
}
