package ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.material.Typography
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import o.ThemeColors

/** Text styles of the app's widgets (its caption under a form field), Material's by default. */
val AppTypography = staticCompositionLocalOf { Typography() }

/** Colour of a text field's cursor. */
class CursorColors(val cursor: Color)

/** Cursor colours of the app's text fields: the primary colour of its palette ([ThemeColors]). */
val LocalCursorColors = staticCompositionLocalOf { CursorColors(Color(ThemeColors.current.primary)) }

/** Calls [onClick] when a press on [interactionSource]'s component is released. */
@Composable
fun HandlePressInteraction(interactionSource: MutableInteractionSource, onClick: () -> Unit) {
    val currentOnClick by rememberUpdatedState(onClick)
    LaunchedEffect(interactionSource) {
        interactionSource.interactions.collect {
            if (it is PressInteraction.Release) {
                currentOnClick()
            }
        }
    }
}

/** The eye of a masked password (shows it), the Material design library's drawable. */
val Icons.Filled.Visibility: ImageVector
    @Composable
    get() = ImageVector.vectorResource(com.google.android.material.R.drawable.design_ic_visibility)

/** The crossed eye of a shown password (masks it), the Material design library's drawable. */
val Icons.Filled.VisibilityOff: ImageVector
    @Composable
    get() = ImageVector.vectorResource(com.google.android.material.R.drawable.design_ic_visibility_off)
