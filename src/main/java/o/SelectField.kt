package o

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Field that shows the [selected] one of [items]; a click offers all of them, the chosen one goes
 * to [onSelect]. [itemContent] draws an item.
 */
@Composable
fun <T> SelectField(
    items: List<T>,
    selected: T,
    onSelect: (T) -> Unit,
    itemContent: @Composable (T) -> Unit,
    label: UiText? = null
) {
    var expanded by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        if (label != null) {
            Text(label.get(), style = MaterialTheme.typography.labelMedium)
        }
        Box(Modifier.fillMaxWidth().clickable { expanded = true }) {
            itemContent(selected)
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                items.forEach { item ->
                    DropdownMenuItem(text = { itemContent(item) }, onClick = {
                        expanded = false
                        onSelect(item)
                    })
                }
            }
        }
    }
}

/**
 * One item of a [SelectField].
 */
@Composable
fun SelectItem(title: String) {
    Text(title, Modifier.padding(vertical = 8.dp))
}
