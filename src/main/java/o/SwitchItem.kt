package o

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Row of a setting's switch: its [title], then the switch; a tap on the row turns the switch. */
@Composable
fun SwitchItem(checked: Boolean, onCheckedChange: (Boolean) -> Unit, title: UiText) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onCheckedChange(!checked) }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title.get(), Modifier.weight(1f))
        ToggleBlock(checked, onCheckedChange)
    }
}
