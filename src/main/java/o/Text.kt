package o

import androidx.compose.runtime.Composable

/**
 * Shows the text of [text] (a string resource or plain text) in the style of its place.
 */
@Composable
fun Text(text: UiText) {
    androidx.compose.material3.Text(text.get())
}
