package common

import android.graphics.drawable.Drawable
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import o.ThemeColors

/**
 * Icons of action bar items, tinted to show on the action bar.
 */
object ActionBarIcons {

    /**
     * Icon [iconRes] (or [defaultRes] when it is 0) tinted with the theme's colour of text on the
     * primary colour, the action bar's background.
     */
    @JvmStatic
    fun getTintedIcon(bar: ActionBar, defaultRes: Int, iconRes: Int): Drawable? {
        val res = if (iconRes != 0) iconRes else defaultRes
        val icon = ContextCompat.getDrawable(bar.themedContext, res) ?: return null
        val tinted = DrawableCompat.wrap(icon.mutate())
        DrawableCompat.setTint(tinted, ThemeColors.current.onPrimary)
        return tinted
    }
}
