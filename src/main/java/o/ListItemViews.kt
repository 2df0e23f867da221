package o

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.background
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Height of a list row.
 */
class ItemLayout(val minHeight: Dp) {
    companion object {
        /** One title line and one description line. */
        fun standard(): ItemLayout = ItemLayout(64.dp)
    }
}

/**
 * Text style of list rows.
 */
@Composable
fun defaultItemStyle(): TextStyle = MaterialTheme.typography.bodyLarge

/**
 * Row of a list: [title] over [description], [trailing] at the end; drawn dimmed unless [enabled].
 */
@Composable
fun ListItemView(
    title: @Composable () -> Unit,
    description: @Composable () -> Unit,
    layout: ItemLayout,
    trailing: @Composable RowScope.() -> Unit,
    style: TextStyle,
    enabled: Boolean,
    modifier: Modifier = Modifier
) {
    val color = if (enabled) LocalContentColor.current else LocalContentColor.current.copy(alpha = 0.38f)
    CompositionLocalProvider(LocalContentColor provides color) {
        ProvideTextStyle(style) {
            Row(
                modifier.fillMaxWidth().defaultMinSize(minHeight = layout.minHeight).padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    title()
                    description()
                }
                trailing()
            }
        }
    }
}

/**
 * A text of a list row.
 */
@Composable
fun Label(text: UiText, fontStyle: androidx.compose.ui.text.font.FontStyle? = null) {
    Text(text.get(), fontStyle = fontStyle)
}

/**
 * Mark of the selected row.
 */
@Composable
fun SelectedIndicator() {
    androidx.compose.foundation.layout.Box(
        Modifier.padding(8.dp).size(10.dp).background(MaterialTheme.colorScheme.primary, CircleShape))
}

/**
 * Line between list rows.
 */
@Composable
fun ListDivider(modifier: Modifier = Modifier) {
    HorizontalDivider(modifier)
}
