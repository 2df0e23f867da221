/*
 * Supplies theme values to composables through composition locals, and derives text-selection
 * colors from a single scheme color.
 */
package o

internal val sectionPadding = RippleAlpha(0.16f, 0.12f, 0.08f, 0.12f)

// Makes the given color scheme, shapes and typography available to [content].
@Composable
fun ProvideTheme(
    colorScheme: ColorScheme = MaterialTheme.colorScheme,
    shapes: Shapes = MaterialTheme.shapes,
    typography: Typography = MaterialTheme.typography,
    content: @Composable () -> Unit
) {
    val indication = rememberRipple()
    // The selection colors are cached per primary color, so recomposition does not rebuild them
    // unless that color changes.
    val selectionColors = rememberSelectionColors(colorScheme)
    CompositionLocalProvider(
        LocalColorScheme provides colorScheme,
        LocalIndication provides indication,
        LocalRippleTheme provides DefaultRippleTheme,
        LocalShapes provides shapes,
        LocalTextSelectionColors provides selectionColors,
        LocalTypography provides typography
    ) {
        // Content inherits this text style by default unless it provides its own.
        ProvideTextStyle(typography.RemoteActionCompatParcelizer(), content)
    }
}

@Composable
fun rememberSelectionColors(colorScheme: ColorScheme): TextSelectionColors {
    val primary = colorScheme.ParcelableVolumeInfo()
    // The cache is keyed on the color value, so a new scheme with the same color reuses the cached
    // pair.
    return remember(primary) {
        // The selection background is the same color at 40% alpha.
        TextSelectionColors(primary, primary.copy(0.4f))
    }
}
