package o

import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * Android's colour filters of a colour (a Compose colour value) and a mode ([FilterMode], the
 * ordinal of a [PorterDuff.Mode]).
 */
object NativeColorFilters {

    fun blendModeColorFilter(color: Long, blendMode: Int): ColorFilter =
        PorterDuffColorFilter(Color(color.toULong()).toArgb(), PorterDuff.Mode.values()[blendMode])
}

/** Equality, hash and text of a colour, a Compose colour value. */
object ColorValues {

    fun areEqual(first: Long, second: Long): Boolean = first == second

    fun hash(color: Long): Int = color.hashCode()

    fun toText(color: Long): String = Color(color.toULong()).toString()
}

/** Equality, hash and text of a blend mode, the ordinal of a [PorterDuff.Mode]. */
object BlendModes {

    fun areEqual(first: Int, second: Int): Boolean = first == second

    fun hash(mode: Int): Int = mode

    fun toText(mode: Int): String = PorterDuff.Mode.values().getOrNull(mode)?.name ?: "Unknown"
}
