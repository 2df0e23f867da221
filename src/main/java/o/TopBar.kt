package o

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Bar at the top of a screen or dialog: a close ([onClose]) or back ([onNavigationClick]) button,
 * the [title] and the [actions] at the end.
 */
@Composable
fun TopBar(
    title: UiText,
    onClose: (() -> Unit)? = null,
    onNavigationClick: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {}
) {
    Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        if (onNavigationClick != null) {
            IconButton(onClick = onNavigationClick) {
                Icon(Icons.Filled.ArrowBack, null)
            }
        }
        Text(title.get(), Modifier.weight(1f).padding(horizontal = 12.dp), style = MaterialTheme.typography.titleLarge)
        actions()
        if (onClose != null) {
            IconButton(onClick = onClose) {
                Icon(Icons.Filled.Close, null)
            }
        }
    }
}
