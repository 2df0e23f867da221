package o

import android.os.Bundle
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.TextUnit

/** Text field of the app's dialogs: [label] above (none when null), [placeholder] while empty. */
@Composable
fun AppTextField(
    label: UiText?,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: UiText? = null,
    modifier: Modifier = Modifier
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = label?.let { { Text(it.get()) } },
        placeholder = placeholder?.let { { Text(it.get()) } },
        singleLine = true
    )
}

/** Icon of [source]: a drawable resource, drawn in its tint. */
@Composable
fun AppIcon(source: IconSource, modifier: Modifier = Modifier) {
    when (source) {
        is IconSource.Drawable -> Icon(painterResource(source.resId), null, modifier, tint = source.tint())
        is IconSource.ResourceIcon -> Icon(painterResource(source.resId), null, modifier, tint = LocalContentColor.current)
        else -> Unit
    }
}

/** A text of the app's dialogs. */
@Composable
fun AppText(
    text: UiText,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    style: TextStyle = LocalTextStyle.current,
    modifier: Modifier = Modifier
) {
    Text(text.get(), modifier, color = color, fontSize = fontSize, fontStyle = fontStyle, style = style)
}

/** Row of a list: [headline], [trailing] at its end. */
@Composable
fun AppListItem(
    headline: @Composable () -> Unit,
    trailing: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    ListItemView(headline, {}, ItemLayout.standard(), { trailing?.invoke() }, defaultItemStyle(), true, modifier)
}

/** Marks of a list row. */
object SelectionIcons {
    /** The selected row. */
    val Checked: @Composable () -> Unit = { SelectedIndicator() }
}

/** Stores [list] under [key] in its binary form, read back with ByteReader.readList. */
fun Bundle.putList(key: String, list: List<SerializableBase>) {
    val w = ByteWriter()
    w.writeList(list)
    putByteArray(key, w.toByteArray())
}
