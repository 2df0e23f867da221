package o

import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * Button with [icon] that opens a menu of [items].
 */
@Composable
fun MenuButton(icon: UiIcon, items: List<MenuItem>, enabled: Boolean = true) {
    var expanded by remember { mutableStateOf(false) }
    IconButton(onClick = { expanded = true }, enabled = enabled) {
        icon.draw()
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            items.forEach { item ->
                when (item) {
                    is MenuItem.Check -> DropdownMenuItem(
                        text = { Text(item.title.get()) },
                        trailingIcon = { Checkbox(item.checked, null) },
                        onClick = {
                            expanded = false
                            item.onChange(!item.checked)
                        })
                    is MenuItem.Action -> DropdownMenuItem(
                        text = { Text(item.title.get()) },
                        leadingIcon = { UiIcon.Tinted(item.icon).draw() },
                        onClick = {
                            expanded = false
                            item.onClick()
                        })
                }
            }
        }
    }
}
