package o

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

/**
 * Toolbar on top of a screen content built by [ContentBuilder]: a title and one navigation
 * action (back arrow or close cross).
 */
class ContentToolbar(context: Context) : Toolbar(context) {

    /** Sets the title from a string resource. */
    fun setTitleRes(@StringRes titleRes: Int) {
        setTitle(titleRes)
    }

    /** Shows the close icon that runs [action] when tapped (default dialog style). */
    fun setDefaultAction(action: () -> Unit) {
        setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel)
        setNavigationOnClickListener { action() }
    }

    /** Shows the back arrow that runs [action] when tapped. */
    fun setAction(action: () -> Unit) {
        setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        setNavigationOnClickListener { action() }
    }
}
