package o

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Layout of a screen: its [topBar], its [bottomBar] and the [content] between them, given the
 * [scrollState] it scrolls with, the padding the bars leave and the screen's messages.
 */
@Composable
fun ScreenScaffold(
    topBar: @Composable () -> Unit,
    bottomBar: @Composable () -> Unit,
    scrollState: ScrollState,
    content: @Composable (ScrollState, PaddingValues, SnackbarHostState) -> Unit
) {
    val messages = remember { SnackbarHostState() }
    Scaffold(topBar = topBar, bottomBar = bottomBar, snackbarHost = { SnackbarHost(messages) }) { padding ->
        content(scrollState, padding, messages)
    }
}

/** Row of a screen's actions at its bottom end. */
@Composable
fun ActionsRow(content: @Composable () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)
    ) {
        content()
    }
}

/**
 * Field that shows the [current] one of [items] with its [label] and [leadingIcon]; a tap opens
 * the menu of all of them, the one chosen goes to [onSelectionChanged].
 */
@Composable
fun <T> FloatMenu(
    items: List<T>,
    current: T,
    onSelectionChanged: (T) -> Unit,
    itemContent: @Composable (T) -> Unit,
    leadingIcon: @Composable () -> Unit,
    label: UiText
) {
    var expanded by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        Text(label.get(), style = MaterialTheme.typography.labelMedium)
        Box {
            Row(
                Modifier.fillMaxWidth().clickable { expanded = true }.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                leadingIcon()
                Box(Modifier.padding(start = 12.dp)) { itemContent(current) }
            }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                items.forEach { item ->
                    DropdownMenuItem(text = { itemContent(item) }, onClick = {
                        expanded = false
                        onSelectionChanged(item)
                    })
                }
            }
        }
    }
}

/** An entry of a menu: its [icon] and [text]. */
@Composable
fun MenuEntry(icon: @Composable () -> Unit, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        icon()
        Text(text, Modifier.padding(start = 12.dp))
    }
}

/**
 * Text field with its [label], [leadingIcon] and [trailingIcon]; an [error] shows below it.
 */
@Composable
fun TextField(
    label: UiText,
    value: String,
    onValueChange: (String) -> Unit,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    error: UiText? = null,
    fieldType: KeyboardSettings = KeyboardSettings.Text()
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        label = { Text(label.get()) },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        isError = error != null,
        supportingText = error?.let { { Text(it.get()) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = fieldType.keyboardType, imeAction = fieldType.imeAction)
    )
}

/** Row of an on/off option: its [title], [subtitle] and the switch as [trailing]. */
@Composable
fun Toggle(
    title: @Composable () -> Unit,
    subtitle: @Composable () -> Unit,
    trailing: @Composable () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            title()
            subtitle()
        }
        trailing()
    }
}

/** The switch of an on/off option; without [onCheckedChange] its row takes the taps. */
@Composable
fun ToggleSwitch(checked: Boolean, onCheckedChange: ((Boolean) -> Unit)?) {
    Switch(checked = checked, onCheckedChange = onCheckedChange)
}
