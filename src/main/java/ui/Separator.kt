package ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.dradenia.android.library.core.R

/** Draws a [RulerOverlay] using the given modifier. */
@Composable
public fun Separator(modifier: Modifier = Modifier) {
    RulerOverlay(
        modifier = modifier,
    )
}

/** Variant indented at the start by 72 dp when [showIcon] is set, else by 16 dp, and by 16 dp at the end. */
@Composable
public fun InsetSeparator(
    showIcon: Boolean = false,
) {
    Separator(
        modifier = Modifier.padding(
            start = Dp(if (showIcon) 72f else 16f),
            end = Dp(16f),
        )
    )
}

/**
 * These lambdas are object properties, so each is created once and reused by every caller.
 */
public object SeparatorComposables {
    val primaryContent: @Composable () -> Unit = { PreviewContent() }
    val arrowButton: @Composable () -> Unit = {
        IconButton(icon = IconSpec(R.drawable.ic_arrow_basic_right))
    }
    /**
     * Same content as primaryContent, so both slots render identically.
     */
    val secondaryContent: @Composable () -> Unit = { PreviewContent() }
}
