package o

import android.graphics.Color

/** Colours the app's own track icons are drawn in. */
object IconTheme {

    /** Colour the icon shape is tinted with. */
    fun getTintColor(): Int = Color.WHITE

    /** Colour of the icon's accent parts. */
    fun getAccentColor(): Int = Color.WHITE

    /** Colour of the disc the icon is drawn on. */
    fun getBackgroundColor(): Int = Color.parseColor("#ff546e7a")
}
