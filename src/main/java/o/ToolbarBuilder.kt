package o

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Sets up the toolbar of a screen's layout (its `toolbar_top`) as the screen's action bar: the
 * title, the icon and the home (up) button asked for, applied by [build].
 */
class ToolbarBuilder(private val activity: AppCompatActivity) {

    private var home = false
    private var title: CharSequence = ""
    private var icon = 0

    /** Shows the home (up) button. */
    fun enableHome() {
        home = true
    }

    /** Shows the text [resId] as the title. */
    fun setTitle(resId: Int) {
        title = activity.getText(resId)
    }

    /** Shows the drawable [resId] as the toolbar's icon. */
    fun setIcon(resId: Int) {
        icon = resId
    }

    /** Applies the setup to the screen; returns its toolbar. */
    fun build(): Toolbar {
        val toolbar = ToolbarUtils.setupToolbar(activity, title)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(home)
        if (icon != 0) {
            toolbar.setLogo(icon)
        }
        return toolbar
    }
}
