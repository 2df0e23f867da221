/*
 * Builds Compose list rows from optional slot lambdas. IconRow, ToggleRow and TitleBlock each turn
 * their inputs into composable slots, or null when an input is absent, and hand them to
 * ContentSlots. ContentSlots either draws a bare Material3 ListItem or, when trailing content is
 * given, a Row that holds the weighted ListItem followed by that content. A disabled row shows its
 * texts, leading icon and trailing content at 0.38 alpha. toTextForUi turns captions and
 * descriptions of any type into TextValue and logs warnings for HTML strings and CharSequences.
 */
package o

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dradenia.android.library.core.R
import app.Logger4

/**
 * ListItem always needs a headline, so a missing one becomes an empty lambda. The container is
 * transparent so the row takes the background of whatever it sits on.
 */
@Composable
private fun ContentListItem(
    headline: (@Composable () -> Unit)? = null,
    supporting: (@Composable () -> Unit)? = null,
    leading: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    ListItem(
        headlineContent = headline ?: {},
        modifier = modifier,
        supportingContent = supporting,
        leadingContent = leading?.let { content ->
            {
                // A fixed 40dp centered box makes the text column start at the same x position
                // whatever size each icon is.
                Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                    content()
                }
            }
        },
        // disabled items show their texts and icons with reduced alpha
        colors = ListItemDefaults.colors(
            containerColor = Color.Transparent,
            headlineColor = if (enabled) MaterialTheme.colorScheme.onSurface
            else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
            supportingColor = if (enabled) MaterialTheme.colorScheme.onSurfaceVariant
            else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f),
            leadingIconColor = if (enabled) MaterialTheme.colorScheme.onSurface
            else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
        )
    )
}

/**
 * Without trailing content, the caller's modifier goes straight on the ListItem. With it, the
 * modifier moves to the outer Row, so a clickable covers the trailing content too, and the
 * ListItem takes the remaining width through weight(1f).
 */
@Composable
fun ContentSlots(
    headline: (@Composable () -> Unit)? = null,
    supporting: (@Composable () -> Unit)? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    weight: Dp = Dimens.spacing,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    if (trailing == null) {
        ContentListItem(headline, supporting, leading, enabled, modifier)
    } else {
        Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
            ContentListItem(headline, supporting, leading, enabled, Modifier.weight(1f))
            // Trailing content sits outside the ListItem and does not get its colors, so it is
            // dimmed here to match. For example, with enabled false a content color at alpha 1 is
            // provided at alpha 0.38.
            CompositionLocalProvider(
                LocalContentColor provides if (enabled) LocalContentColor.current
                else LocalContentColor.current.copy(alpha = 0.38f)
            ) {
                trailing()
                // optional gap behind the trailing content
                if (weight > 0.dp) {
                    Spacer(modifier = Modifier.width(weight))
                }
            }
        }
    }
}

/**
 * A null title, subtitle or icon leaves that slot null. With trailingIcon null, ContentSlots takes
 * the single ListItem branch. The flag is forwarded as enabled.
 */
@Composable
fun IconRow(
    title: TextValue? = null,
    subtitle: TextValue? = null,
    icon: IconSpec? = null,
    trailingIcon: IconSpec? = null,
    weight: Dp = Dimens.spacing,
    flag: Boolean = true,
    modifier: Modifier = Modifier
) {
    ContentSlots(
        headline = title?.let { text ->
            { ShowText(value = text) }
        },
        supporting = subtitle?.let { text ->
            { ShowText(value = text) }
        },
        leading = icon?.let { spec ->
            { ShowIcon(spec = spec) }
        },
        trailing = trailingIcon?.let { spec ->
            { ShowIcon(spec = spec) }
        },
        weight = weight,
        enabled = flag,
        modifier = modifier
    )
}

@Composable
fun ToggleRow(
    checked: Boolean,
    onChange: ((Boolean) -> Unit)?,
    flag: Boolean = true,
    title: TextValue? = null,
    subtitle: TextValue? = null,
    modifier: Modifier = Modifier
) {
    // The switch gets a null onCheckedChange, so taps on it reach the row's clickable, which
    // passes !checked to onChange. The row keeps showing checked as given until the caller
    // recomposes with a new value. remember is keyed on onChange and checked, so the click lambda
    // is rebuilt whenever either changes.
    ContentSlots(
        headline = title?.let { text ->
            { ShowText(value = text) }
        },
        supporting = subtitle?.let { text ->
            { ShowText(value = text) }
        },
        trailing = {
            ToggleSwitch(
                checked = checked,
                onCheckedChange = null,
                enabled = flag,
                modifier = Modifier.padding(end = Dimens.spacing)
            )
        },
        weight = 0.dp,
        enabled = flag,
        // the whole row toggles the value
        modifier = Modifier.clickable(enabled = flag, onClick = remember(onChange, checked) {
            { onChange?.invoke(!checked) }
        }).then(modifier)
    )
}

@Composable
fun TitleBlock(
    label: Label,
    modifier: Modifier = Modifier,
    iconVariant: IconVariant = IconVariant.BASIC,
    iconModifier: Modifier = Modifier,
    onClick: ((Label) -> Unit)? = null
) {
    // For a title that is not blank, the caption fills the row and the title sits at its end; a
    // title equal to Label.checkedValue shows the ok icon instead. A blank title leaves the
    // caption alone as the headline.
    val headline: @Composable () -> Unit = label.title.takeUnless { it.isBlank() }?.let {
        {
            Row {
                ShowText(value = toTextForUi(label.caption), modifier = Modifier.weight(1f))
                if (label.title == Label.checkedValue) {
                    ShowIcon(spec = IconSpec.Resource(R.drawable.ic_ok))
                } else {
                    ShowText(value = TextValue.Raw(label.title.toString()))
                }
            }
        }
    } ?: { ShowText(value = toTextForUi(label.caption)) }
    // The subtitle slot is dropped when the converted description's text is blank, so no empty
    // supporting line is drawn.
    val subtitle: (@Composable () -> Unit)? = toTextForUi(label.description)
        .takeUnless { it.data.text.isBlank() }
        ?.let { text ->
            { ShowText(value = text) }
        }
    val leading: (@Composable () -> Unit)? = label.icon?.let { icon ->
        {
            ShowIcon(spec = IconSpec.from(icon), variant = iconVariant, modifier = iconModifier)
        }
    }
    // Only a resource id above zero counts as a trailing icon. Zero gives a null slot, and the row
    // becomes a plain ListItem.
    val trailing: (@Composable RowScope.() -> Unit)? = label.trailingIconRes.takeIf { it > 0 }?.let { iconRes ->
        {
            // A label with a trailingAction shows the icon as a button; otherwise it shows a plain
            // icon.
            if (label.trailingAction != null) {
                ShowIconButton(spec = IconSpec.Resource(label.trailingIconRes), onClick = {})
            } else {
                ShowIcon(spec = IconSpec.Resource(iconRes))
            }
        }
    }
    // Clicks are wired only when onClick is given, and they hand the same label back.
    ContentSlots(
        headline = headline,
        supporting = subtitle,
        leading = leading,
        trailing = trailing,
        modifier = if (onClick != null) modifier.clickable { onClick(label) } else modifier
    )
}

/**
 * String is tested before CharSequence because every String is also a CharSequence. An Int is
 * taken as a string resource id. A TextValue passes through unchanged, and anything else becomes
 * raw text through toString.
 */
@Composable
private fun toTextForUi(value: Any): TextValue {
    return when (value) {
        is Int -> TextValue.Resource(value)
        is String -> {
            val text = TextValue.Raw(value)
            // The HTML is not parsed; the text stays raw and only a warning is logged.
            if (HtmlText.containsHtml(value)) {
                val config = LogCategory.default
                // The priority is compared first, so the message is only formatted and logged when
                // the category's minimum priority is at or below WARN.
                if (config.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(config, null),
                        "getTextForUi($value), text with HTML code may be used incorrectly!"
                    )
                }
            }
            text
        }
        is CharSequence -> {
            // toString keeps only the characters of the sequence. This branch warns on every call
            // that passes the priority check, with no HTML test.
            val text = TextValue.Raw(value.toString())
            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null,
                    LogFormatter.format(config, null),
                    "getTextForUi($value), CharSequence may be used incorrectly!"
                )
            }
            text
        }
        else -> value as? TextValue ?: TextValue.Raw(value.toString())
    }
}
