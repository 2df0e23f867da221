package o

import android.graphics.Color
import android.util.TypedValue

/**
 * Colours of the app's theme that the screens read: the background of the side drawer.
 */
object Themes {

    // background of the drawer's content
    private var drawerContentColor = Color.WHITE

    /**
     * Reads the colours of the theme of the screen being created (the current activity).
     */
    fun initialize() {
        val activity = AppContext.currentActivity ?: return
        val value = TypedValue()
        if (activity.theme.resolveAttribute(android.R.attr.colorBackground, value, true)) {
            drawerContentColor = value.data
        }
    }

    /** Background colour of the drawer's content. */
    fun getDrawerContentColor(): Int = drawerContentColor
}
