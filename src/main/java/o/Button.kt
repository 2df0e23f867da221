/*
 * Draws a labelled button in one of three Material3 variants and arranges button slots in a row.
 * Button picks the variant from its style and falls back to that variant's default colors when
 * none are given. ButtonWrapper turns the emphasis read from state.current() into a style and
 * passes the rest to Button. ButtonContainer places caller-supplied slots, holding no state of its
 * own.
 */
package o

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import o.ButtonConfig.ButtonStyle
import androidx.compose.material3.Button as MaterialButton

// Button whose Material3 variant is picked by [style]; an optional leading icon precedes the label.
@Composable
fun Button(
    style: ButtonStyle = ButtonStyle.FILLED,
    leadingIcon: (@Composable () -> Unit)? = null,
    label: ButtonLabel,
    enabled: Boolean = true,
    colors: ButtonColors? = null,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // All three branches share the shape, the 88dp minimum width, the enabled flag and the
    // caller's colors. Only the filled branch also passes elevation as null.
    when (style) {
        ButtonStyle.FILLED -> {
            MaterialButton(
                shape = MaterialTheme.shapes.read(),
                colors = colors ?: ButtonDefaults.buttonColors(),
                modifier = modifier.defaultMinSize(minWidth = 88.dp),
                onClick = { onClick() },
                enabled = enabled,
                elevation = null,
            ) {
                // The 8dp spacer is added only together with an icon, so a button without an icon
                // shows just its label with no leading gap.
                if (leadingIcon != null) {
                    leadingIcon()
                    Spacer(Modifier.width(8.dp))
                }
                AppText(label.text())
            }
        }
        ButtonStyle.OUTLINED -> {
            OutlinedButton(
                shape = MaterialTheme.shapes.read(),
                colors = colors ?: ButtonDefaults.outlinedButtonColors(),
                modifier = modifier.defaultMinSize(minWidth = 88.dp),
                onClick = { onClick() },
                enabled = enabled,
            ) {
                if (leadingIcon != null) {
                    leadingIcon()
                    Spacer(Modifier.width(8.dp))
                }
                AppText(label.text())
            }
        }
        ButtonStyle.TEXT -> {
            TextButton(
                shape = MaterialTheme.shapes.read(),
                colors = colors ?: ButtonDefaults.textButtonColors(),
                modifier = modifier.defaultMinSize(minWidth = 88.dp),
                onClick = { onClick() },
                enabled = enabled,
            ) {
                if (leadingIcon != null) {
                    leadingIcon()
                    Spacer(Modifier.width(8.dp))
                }
                AppText(label.text())
            }
        }
    }
}

// Row of buttons: leading at the start, then secondary and primary pushed to the end
@Composable
fun ButtonContainer(
    primary: (@Composable RowScope.() -> Unit)? = null,
    secondary: (@Composable RowScope.() -> Unit)? = null,
    leading: (@Composable RowScope.() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.RemoteActionCompatParcelizer(),
        verticalAlignment = Alignment.RatingCompat()
    ) {
        // Each slot is invoked with this RowScope, so slot content can use Row-only modifiers such
        // as weight.
        leading?.invoke(this)
        // This weighted spacer takes all free width, which keeps leading at the start and
        // secondary and primary at the end. It does so even when leading is null.
        Spacer(Modifier.weight(1f))
        secondary?.invoke(this)
        // The gap appears only when both buttons are present, so a lone secondary or primary sits
        // flush against the end padding.
        if (secondary != null && primary != null) {
            Spacer(Modifier.width(8.dp))
        }
        primary?.invoke(this)
    }
}

/**
 * ButtonWrapper takes no modifier, colors or icon, so Button's defaults apply to those.
 */
@Composable
fun ButtonWrapper(
    state: StateProvider<*>,
    label: ButtonLabel,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Secondary and tertiary emphasis are shown as text buttons
    val style = if (state.current() is ButtonModel.Emphasis.Secondary || state.current() is ButtonModel.Emphasis.Tertiary) {
        ButtonStyle.TEXT
    } else {
        // Any other value from state.current() lands here, since StateProvider<*> allows any type.
        // For example, a value that is neither Secondary nor Tertiary renders filled.
        ButtonStyle.FILLED
    }
    Button(
        style = style,
        label = label,
        enabled = enabled,
        onClick = { onClick() }
    )
}
