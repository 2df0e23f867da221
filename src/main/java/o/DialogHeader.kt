package o

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Title row of a dialog: [title] and, if [onClose] is given, a button that closes the dialog.
 */
@Composable
fun DialogHeader(title: UiText, onClose: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(title.get(), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
        if (onClose != null) {
            TextButton(onClick = onClose) {
                Text("\u2715")
            }
        }
    }
}
