package o

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** Keyboard of a text field: its type and the action of its IME key. */
sealed class KeyboardSettings(
    val keyboardType: KeyboardType,
    val imeAction: ImeAction,
    val onImeAction: (() -> Unit)?
) {
    class Text(imeAction: ImeAction = ImeAction.Default, onImeAction: (() -> Unit)? = null) :
            KeyboardSettings(KeyboardType.Text, imeAction, onImeAction)

    class Integer(imeAction: ImeAction = ImeAction.Default, onImeAction: (() -> Unit)? = null) :
            KeyboardSettings(KeyboardType.Number, imeAction, onImeAction)

    class Decimal(imeAction: ImeAction = ImeAction.Default, onImeAction: (() -> Unit)? = null) :
            KeyboardSettings(KeyboardType.Decimal, imeAction, onImeAction)
}

/**
 * Text field of a settings page. With [onClick] the field is not typed in: a tap runs [onClick].
 */
@Composable
fun SettingsTextField(
    label: UiText,
    value: String,
    onValueChange: (String) -> Unit,
    enabled: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    errorText: UiText? = null,
    keyboardSettings: KeyboardSettings = KeyboardSettings.Text(),
    onClick: (() -> Unit)? = null
) {
    val action = keyboardSettings.onImeAction
    val modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
    Box(if (onClick != null && enabled) modifier.clickable(onClick = onClick) else modifier) {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled && onClick == null,
            readOnly = onClick != null,
            label = { Text(label.get()) },
            leadingIcon = icon,
            trailingIcon = trailingContent,
            isError = errorText != null,
            supportingText = errorText?.let { { Text(it.get()) } },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardSettings.keyboardType,
                    imeAction = keyboardSettings.imeAction),
            keyboardActions = KeyboardActions(onAny = { action?.invoke() })
        )
    }
}

/** A row of a settings page: [title] with its [description], [trailingContent] at the end. */
@Composable
fun SettingsItem(
    title: @Composable () -> Unit,
    description: (@Composable () -> Unit)? = null,
    icon: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    Row(modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        icon?.invoke()
        Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
            title()
            description?.invoke()
        }
        trailingContent?.invoke()
    }
}

/** Choice of one of [items], shown as a field; [itemText] names an item. */
@Composable
fun <T> SettingsDropdown(
    items: List<T>,
    selected: T,
    onSelect: (T) -> Unit,
    itemText: (T) -> String,
    enabled: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
    label: UiText? = null
) {
    SettingsGroupedDropdown(listOf(null to items), selected, onSelect, itemText, enabled, icon, label)
}

/** Choice of one item of [groups] (each with an optional title), shown as a field. */
@Composable
fun <T> SettingsGroupedDropdown(
    groups: List<Pair<String?, List<T>>>,
    selected: T,
    onSelect: (T) -> Unit,
    itemText: (T) -> String,
    enabled: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
    label: UiText? = null
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        SettingsTextField(label ?: UiText.Plain(""), itemText(selected), {}, enabled = enabled, icon = icon,
                onClick = { expanded = true })
        DropdownMenu(expanded, { expanded = false }) {
            groups.forEachIndexed { index, (title, items) ->
                if (index > 0) {
                    HorizontalDivider()
                }
                if (title != null) {
                    Text(title, Modifier.padding(8.dp), style = MaterialTheme.typography.labelMedium)
                }
                items.forEach { item ->
                    DropdownMenuItem({ Text(itemText(item)) }, {
                        expanded = false
                        onSelect(item)
                    })
                }
            }
        }
    }
}
