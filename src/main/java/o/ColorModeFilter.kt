package o

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * Colour filter that blends one colour (a Compose colour value) into the drawing by a
 * [FilterMode].
 */
class ColorModeFilter(val color: Long, val mode: Int) : ColorFilterBase(
    PorterDuffColorFilter(Color(color.toULong()).toArgb(), PorterDuff.Mode.values()[mode])
)
