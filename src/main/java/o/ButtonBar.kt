package o

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Row of the buttons at the bottom of a dialog, at its end.
 */
@Composable
fun ButtonBar(buttons: @Composable RowScope.() -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        buttons()
    }
}

/**
 * The main button of a dialog.
 */
@Composable
fun ActionButton(text: UiText, onClick: () -> Unit) {
    Button(onClick = onClick) {
        Text(text.get())
    }
}
