package o

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView

/**
 * Styles a button of a main-screen panel: its icon takes the theme's icon colour.
 */
fun View.applyStyle() {
    if (this is ImageView) {
        imageTintList = ColorStateList.valueOf(ThemeColors.getIconColor())
    }
}
